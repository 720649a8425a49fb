/*
 * Stand-in for ActiveAndroid's query.Select; not the real library.
 * Starts a "SELECT * FROM <table of the model>" query.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table);
    }
}
