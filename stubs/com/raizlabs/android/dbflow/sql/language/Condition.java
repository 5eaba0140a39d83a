// Stands in for the DBFlow 3.0.0-beta Condition: "column operator value" with the value bound as a parameter.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Condition implements SQLCondition {

    private final String column;

    private final String operation;

    private final Object value;

    public Condition(String column, String operation, Object value) {
        this.column = column;
        this.operation = operation;
        this.value = value;
    }

    @Override
    public String getQuery() {
        return column + operation + (value == null ? "NULL" : "?");
    }

    @Override
    public void appendArgs(List<Object> args) {
        if (value != null) {
            args.add(value);
        }
    }
}
