/*
 * Stand-in for ActiveAndroid's entry point; not the real library.
 * Holds the one SQLite database of the app and creates each model's table on its first use.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {

    public static final String DATABASE_NAME = "Application.db";
    private static final int DATABASE_VERSION = 1;

    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> createdTables = new HashSet<Class<?>>();

    private ActiveAndroid() {
    }

    /** Opens (or reopens) the database; a previous one is closed first. */
    public static synchronized void initialize(Context context) {
        dispose();
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created per model class on first use.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void dispose() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        createdTables.clear();
    }

    /** The database, with the table of the given model class in it. */
    public static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize has not been called");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // Here a table is created the first time getDatabase is called for its class.
        // ActiveAndroid creates all model tables when the database is created, and its getDatabase
        // takes no argument.
        if (createdTables.add(type)) {
            db.execSQL(TableInfo.get(type).createSql());
        }
        return db;
    }
}
