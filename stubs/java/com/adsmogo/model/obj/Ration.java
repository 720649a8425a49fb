/*
 * Part of the AdsMogo mediation SDK stand-in; not the real library.
 * One ad platform in the mediation config: its name, its key (the platform's own settings as
 * JSON text) and the class name of the adapter that runs it.
 */
package com.adsmogo.model.obj;

public class Ration {

    public final String name;
    public final String key;
    public final String adapterClass;

    public Ration(String name, String key, String adapterClass) {
        this.name = name;
        this.key = key;
        this.adapterClass = adapterClass;
    }
}
