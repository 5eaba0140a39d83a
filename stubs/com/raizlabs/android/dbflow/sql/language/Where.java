// Stands in for the DBFlow 3.0.0-beta Where: adds the WHERE clause and runs the statement on the table's database.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {

    private final Class<T> table;

    private final String statement;

    private final ConditionGroup conditions = ConditionGroup.clause();

    private final List<Object> statementArgs;

    Where(Class<T> table, String statement, List<Object> statementArgs) {
        this.table = table;
        this.statement = statement;
        this.statementArgs = statementArgs;
    }

    /**
     * Only AND conditions can be added here; DBFlow's Where also offers or, orderBy, groupBy,
     * having, limit and offset.
     */
    public Where<T> and(SQLCondition condition) {
        conditions.and(condition);
        return this;
    }

    private String getQuery() {
        return conditions.isEmpty() ? statement : statement + " WHERE " + conditions.getQuery();
    }

    private Object[] getArgs() {
        List<Object> args = new ArrayList<>(statementArgs);
        conditions.appendArgs(args);
        return args.toArray();
    }

    private String[] getStringArgs() {
        Object[] args = getArgs();
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = args[i].toString();
        }
        return strings;
    }

    private SQLiteDatabase database() {
        return FlowManager.getDatabaseForTable(table).getWritableDatabase();
    }

    /** Runs a DELETE or UPDATE. */
    public void query() {
        database().execSQL(getQuery(), getArgs());
    }

    public List<T> queryList() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<T> models = new ArrayList<>();
        Cursor cursor = database().rawQuery(getQuery(), getStringArgs());
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /** The first row as a model, or null when nothing matches. */
    public T querySingle() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        // No LIMIT 1 is added to the statement, as DBFlow's querySingle does; the rows after the
        // first are simply not read.
        Cursor cursor = database().rawQuery(getQuery(), getStringArgs());
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            T model = adapter.newInstance();
            adapter.loadFromCursor(cursor, model);
            return model;
        } finally {
            cursor.close();
        }
    }

    /** Fills the given container from the first row; null when nothing matches. */
    public <C extends ModelContainer<T, ?>> C queryModelContainer(C container) {
        Cursor cursor = database().rawQuery(getQuery(), getStringArgs());
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            FlowManager.getContainerAdapter(table).loadFromCursor(cursor, container);
            return container;
        } finally {
            cursor.close();
        }
    }

    /** The first column of the first row, as for "SELECT COUNT(*)". */
    public long count() {
        Cursor cursor = database().rawQuery(getQuery(), getStringArgs());
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
