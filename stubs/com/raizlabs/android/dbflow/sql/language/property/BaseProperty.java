// Stands in for the DBFlow 3.0.0-beta BaseProperty: a column of a table, written as `name` in SQL.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

public abstract class BaseProperty {

    private final String columnName;

    protected BaseProperty(String columnName) {
        this.columnName = columnName;
    }

    /** The bare column name, e.g. "id". */
    public String getColumnName() {
        return columnName;
    }

    public String getQuery() {
        return QueryBuilder.quoteIfNeeded(columnName);
    }
}
