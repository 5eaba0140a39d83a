// Stands in for the DBFlow 3.0.0-beta ForeignKeyContainer: the referenced row's column values (at least its key),
// held by column name instead of as a loaded model.
package com.raizlabs.android.dbflow.structure.container;

import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;

import java.util.HashMap;
import java.util.Map;

public class ForeignKeyContainer<T> implements ModelContainer<T, Map<String, Object>> {

    private final Map<String, Object> data = new HashMap<>();

    public ForeignKeyContainer(Class<T> table) {
    }

    public void put(BaseProperty property, Object value) {
        put(property.getColumnName(), value);
    }

    @Override
    public void put(String key, Object value) {
        data.put(key, value);
    }

    @Override
    public void putDefault(String key) {
        data.remove(key);
    }

    @Override
    public String getStringValue(String key) {
        Object value = data.get(key);
        return value == null ? null : value.toString();
    }

    @Override
    public int getIntValue(String key) {
        Object value = data.get(key);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public Integer getIntegerValue(String key) {
        Object value = data.get(key);
        return value == null ? null : ((Number) value).intValue();
    }
}
