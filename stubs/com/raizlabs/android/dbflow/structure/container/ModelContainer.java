// Stands in for the DBFlow 3.0.0-beta ModelContainer: column values of a row held by column name.
package com.raizlabs.android.dbflow.structure.container;

public interface ModelContainer<T, DataClass> {

    String getStringValue(String key);

    int getIntValue(String key);

    void put(String key, Object value);

    /** Stores the column's default: the value is left unset, so it reads as 0 or null. */
    void putDefault(String key);
}
