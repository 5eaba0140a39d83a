/*
 * Maps NoteGroup to the `NoteGroup` SQLite table for DBFlow. It supplies the schema, binds fields
 * to ContentValues and prepared statements, fills a model from a Cursor row, and builds the
 * primary-key condition on id. Two column layouts are used: the full one with id first, and the
 * insert one without id, so SQLite assigns the key and updateAutoIncrement writes it back. The
 * delete, save, insert and update overrides first apply the same operation to the group's notes
 * through getNotes, then pass the group itself to the superclass.
 */
package com.tordenor.documentscanner.db.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.runtime.transaction.process.DeleteModelListTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.process.InsertModelTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelInfo;
import com.raizlabs.android.dbflow.runtime.transaction.process.SaveModelTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.process.UpdateModelListTransaction;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;

public final class NoteGroup_Adapter extends ModelAdapter<NoteGroup> {
  public NoteGroup_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<NoteGroup> getModelClass() {
    return NoteGroup.class;
  }

  @Override
  public final String getTableName() {
    return "`NoteGroup`";
  }

  @Override
  public final String getCreationQuery() {
    // Only the six scalar fields are columns, and id is the INTEGER PRIMARY KEY, so SQLite assigns
    // it when an insert leaves it out.
    return "CREATE TABLE IF NOT EXISTS `NoteGroup`(`id` INTEGER,`name` TEXT,`type` TEXT,`pdfPath` TEXT,`tag` TEXT,`numOfImagesInPDF` INTEGER, PRIMARY KEY(`id`));";
  }

  @Override
  public final void updateAutoIncrement(NoteGroup model, Number id) {
    // Takes the key assigned by an insert and stores it on the model as an int.
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(NoteGroup model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final void bindToInsertValues(ContentValues values, NoteGroup model) {
    // A null string is written as SQL NULL rather than skipped, so an update clears the column.
    if (model.name != null) {
      values.put("`name`", model.name);
    } else  {
      values.putNull("`name`");
    }

    if (model.type != null) {
      values.put("`type`", model.type);
    } else  {
      values.putNull("`type`");
    }

    if (model.pdfPath != null) {
      values.put("`pdfPath`", model.pdfPath);
    } else  {
      values.putNull("`pdfPath`");
    }

    if (model.tag != null) {
      values.put("`tag`", model.tag);
    } else  {
      values.putNull("`tag`");
    }

    // The int is always bound, including 0.
    values.put("`numOfImagesInPDF`", model.numOfImagesInPDF);
  }

  @Override
  public final void bindToContentValues(ContentValues values, NoteGroup model) {
    // id goes first so the values line up with the full column layout; the other columns come from
    // bindToInsertValues.
    values.put("`id`", model.id);

    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, NoteGroup model, int start) {
    if (model.name != null) {
      // Positions are offset by start. With start 0 they fill placeholders 1 to 5 of
      // getInsertStatementQuery; bindToStatement passes 1, so they fill 2 to 6 after id.
      statement.bindString(start + 1, model.name);
    } else  {
      statement.bindNull(start + 1);
    }

    if (model.type != null) {
      statement.bindString(start + 2, model.type);
    } else  {
      statement.bindNull(start + 2);
    }

    if (model.pdfPath != null) {
      statement.bindString(start + 3, model.pdfPath);
    } else  {
      statement.bindNull(start + 3);
    }

    if (model.tag != null) {
      statement.bindString(start + 4, model.tag);
    } else  {
      statement.bindNull(start + 4);
    }

    statement.bindLong(start + 5, model.numOfImagesInPDF);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, NoteGroup model) {
    // id takes placeholder 1 of getCompiledStatementQuery, which is why the remaining fields are
    // shifted by 1.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `NoteGroup`(`id`,`name`,`type`,`pdfPath`,`tag`,`numOfImagesInPDF`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves out id, so SQLite assigns it.
    return "INSERT INTO `NoteGroup`(`name`,`type`,`pdfPath`,`tag`,`numOfImagesInPDF`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, NoteGroup model) {
    int index_id = cursor.getColumnIndex("id");
    // A missing column (index -1) or a NULL value sets the default 0 or null, so a query that
    // selects fewer columns resets the other fields instead of keeping their old values.
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.id = cursor.getInt(index_id);
    } else {
      model.id = 0;
    }

    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      model.name = null;
    }

    int index_type = cursor.getColumnIndex("type");
    if (index_type != -1 && !cursor.isNull(index_type)) {
      model.type = cursor.getString(index_type);
    } else {
      model.type = null;
    }

    int index_pdfPath = cursor.getColumnIndex("pdfPath");
    if (index_pdfPath != -1 && !cursor.isNull(index_pdfPath)) {
      model.pdfPath = cursor.getString(index_pdfPath);
    } else {
      model.pdfPath = null;
    }

    int index_tag = cursor.getColumnIndex("tag");
    if (index_tag != -1 && !cursor.isNull(index_tag)) {
      model.tag = cursor.getString(index_tag);
    } else {
      model.tag = null;
    }

    int index_numOfImagesInPDF = cursor.getColumnIndex("numOfImagesInPDF");
    if (index_numOfImagesInPDF != -1 && !cursor.isNull(index_numOfImagesInPDF)) {
      model.numOfImagesInPDF = cursor.getInt(index_numOfImagesInPDF);
    } else {
      model.numOfImagesInPDF = 0;
    }
  }

  @Override
  public final boolean exists(NoteGroup model) {
    // An id of 0 or less returns false without a query; otherwise the group exists when at least
    // one row has that id.
    return model.id > 0 && new Select(Method.count()).from(NoteGroup.class).where(getPrimaryConditionClause(model)).count() > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(NoteGroup model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(NoteGroup_Table.id.eq(model.id));
    return clause;
  }

  @Override
  public final NoteGroup newInstance() {
    return new NoteGroup();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    return NoteGroup_Table.getProperty(name);
  }

  @Override
  public final void delete(NoteGroup model) {
    // The notes are deleted before the group row, and getNotes may first query to load them.
    new DeleteModelListTransaction(ProcessModelInfo.withModels(model.getNotes())).onExecute();
    // Clearing the cached list means a later getNotes on this object loads again from the table.
    model.notes = null;
    super.delete(model);
  }

  @Override
  public final void save(NoteGroup model) {
    // The notes are saved first, then the group row.
    new SaveModelTransaction(ProcessModelInfo.withModels(model.getNotes())).onExecute();
    super.save(model);
  }

  @Override
  public final void insert(NoteGroup model) {
    // The notes are inserted before the group row, while model.id still holds its value from
    // before the insert.
    new InsertModelTransaction(ProcessModelInfo.withModels(model.getNotes())).onExecute();
    super.insert(model);
  }

  @Override
  public final void update(NoteGroup model) {
    // The notes are updated first, then the group row matched by id.
    new UpdateModelListTransaction(ProcessModelInfo.withModels(model.getNotes())).onExecute();
    super.update(model);
  }
}
