// Stands in for the DBFlow 3.0.0-beta Select: "SELECT <properties or *> FROM <table>".
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;

public class Select {

    private final BaseProperty[] properties;

    public Select(BaseProperty... properties) {
        this.properties = properties;
    }

    public <T> From<T> from(Class<T> table) {
        StringBuilder columns = new StringBuilder();
        for (BaseProperty property : properties) {
            if (columns.length() > 0) {
                columns.append(",");
            }
            columns.append(property.getQuery());
        }
        return new From<>(table, "SELECT " + (columns.length() > 0 ? columns : "*") + " FROM " + FlowManager.getTableName(table));
    }
}
