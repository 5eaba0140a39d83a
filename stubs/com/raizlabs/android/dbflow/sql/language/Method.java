// Stands in for the DBFlow 3.0.0-beta Method: an SQL function used as a selected column; only COUNT(*) is used.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;

public class Method extends BaseProperty {

    private Method(String function) {
        super(function);
    }

    public static Method count() {
        return new Method("COUNT(*)");
    }

    @Override
    public String getQuery() {
        return getColumnName();
    }
}
