// Stands in for the DBFlow 3.0.0-beta ModelAdapter: maps a model class to its table and saves, inserts, updates and
// deletes its rows on the table's database.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;

public abstract class ModelAdapter<T> {

    public abstract Class<T> getModelClass();

    public abstract String getTableName();

    public abstract String getCreationQuery();

    public abstract void updateAutoIncrement(T model, Number id);

    public abstract Number getAutoIncrementingId(T model);

    public abstract String getAutoIncrementingColumnName();

    public abstract void bindToInsertValues(ContentValues values, T model);

    public abstract void bindToContentValues(ContentValues values, T model);

    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    public abstract void bindToStatement(DatabaseStatement statement, T model);

    public abstract String getCompiledStatementQuery();

    public abstract String getInsertStatementQuery();

    public abstract void loadFromCursor(Cursor cursor, T model);

    public abstract boolean exists(T model);

    public abstract ConditionGroup getPrimaryConditionClause(T model);

    public abstract T newInstance();

    public abstract BaseProperty getProperty(String name);

    private SQLiteDatabase getDatabase() {
        return FlowManager.getDatabaseForTable(getModelClass()).getWritableDatabase();
    }

    /** Updates the row when it exists, inserts it otherwise. */
    public void save(T model) {
        // No model change notification is sent here, whereas DBFlow notifies observers after each
        // save, insert, update and delete.
        if (exists(model)) {
            // An update that matches no row is not followed by an insert, unlike DBFlow's save.
            update(model);
        } else {
            insert(model);
        }
    }

    /** Inserts without the id column and copies the id the database assigns back onto the model. */
    public void insert(T model) {
        DatabaseStatement statement = new DatabaseStatement(getDatabase().compileStatement(getInsertStatementQuery()));
        try {
            bindToInsertStatement(statement, model, 0);
            updateAutoIncrement(model, statement.executeInsert());
        } finally {
            statement.close();
        }
    }

    public void update(T model) {
        ContentValues values = new ContentValues();
        bindToContentValues(values, model);
        java.util.List<Object> args = new java.util.ArrayList<>();
        getPrimaryConditionClause(model).appendArgs(args);
        String[] whereArgs = new String[args.size()];
        for (int i = 0; i < whereArgs.length; i++) {
            whereArgs[i] = args.get(i).toString();
        }
        getDatabase().update(getTableName(), values, getPrimaryConditionClause(model).getQuery(), whereArgs);
    }

    public void delete(T model) {
        // The model keeps its id; DBFlow's delete resets the auto-increment id to 0 afterwards.
        SQLite.delete(getModelClass()).where(getPrimaryConditionClause(model)).query();
    }
}
