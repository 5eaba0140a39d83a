// Stands in for the DBFlow 3.0.0-beta SQLite entry point: select, delete and update statements.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;

public class SQLite {

    public static Select select(BaseProperty... properties) {
        return new Select(properties);
    }

    public static <T> From<T> delete(Class<T> table) {
        return new From<>(table, "DELETE FROM " + FlowManager.getTableName(table));
    }

    public static <T> Update<T> update(Class<T> table) {
        return new Update<>(table);
    }
}
