// Stands in for the DBFlow 3.0.0-beta Update: "UPDATE <table> SET <conditions>".
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.List;

public class Update<T> {

    private final Class<T> table;

    Update(Class<T> table) {
        this.table = table;
    }

    /** The returned statement continues with where(...), as after "FROM table". */
    public From<T> set(SQLCondition... conditions) {
        StringBuilder sets = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (SQLCondition condition : conditions) {
            if (sets.length() > 0) {
                sets.append(",");
            }
            sets.append(condition.getQuery());
            condition.appendArgs(args);
        }
        return new From<>(table, "UPDATE " + FlowManager.getTableName(table) + " SET " + sets, args);
    }
}
