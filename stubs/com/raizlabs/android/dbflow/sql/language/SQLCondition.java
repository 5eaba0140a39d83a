// Stands in for the DBFlow 3.0.0-beta SQLCondition: a piece of a WHERE or SET clause, its values bound as parameters.
package com.raizlabs.android.dbflow.sql.language;

public interface SQLCondition {

    String getQuery();

    /** Adds the values of the query's "?" placeholders, in order. */
    void appendArgs(java.util.List<Object> args);
}
