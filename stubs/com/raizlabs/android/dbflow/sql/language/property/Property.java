// Stands in for the DBFlow 3.0.0-beta Property<T>: a typed column that builds = and != conditions.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;

public class Property<T> extends BaseProperty {

    public Property(Class<?> table, String columnName) {
        super(columnName);
    }

    public Condition eq(T value) {
        return new Condition(getQuery(), "=", value);
    }

    public Condition notEq(T value) {
        return new Condition(getQuery(), "!=", value);
    }
}
