// Stands in for the DBFlow 3.0.0-beta From: a statement on one table waiting for its WHERE clause.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

public class From<T> {

    private final Class<T> table;

    private final String statement;

    private final List<Object> args;

    /** statement is the whole text before WHERE, e.g. "DELETE FROM `Note`". */
    From(Class<T> table, String statement) {
        this(table, statement, new ArrayList<Object>());
    }

    /** args are the values of the statement's own placeholders, e.g. an UPDATE's SET clause. */
    From(Class<T> table, String statement, List<Object> args) {
        this.table = table;
        this.statement = statement;
        this.args = args;
    }

    public Where<T> where(SQLCondition... conditions) {
        Where<T> where = new Where<>(table, statement, args);
        for (SQLCondition condition : conditions) {
            where.and(condition);
        }
        return where;
    }
}
