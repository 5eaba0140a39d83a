// Stands in for the DBFlow 3.0.0-beta IntProperty: an int column that builds = conditions.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;

public class IntProperty extends BaseProperty {

    public IntProperty(Class<?> table, String columnName) {
        super(columnName);
    }

    public Condition eq(int value) {
        return new Condition(getQuery(), "=", value);
    }
}
