/*
 * Moves Note objects to and from rows of the Note table for DBFlow. The insert bindings leave out
 * id so the database assigns it, while the full bindings put id first and then reuse the insert
 * bindings shifted by one slot. createdAt is stored as a long through the DateConverter taken from
 * the database holder. noteGroupId comes from the note's NoteGroup foreign-key container. Loading
 * from a cursor reverses these steps and runs a NoteGroup query to fill the foreign key.
 */
package com.tordenor.documentscanner.db.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;

import java.util.Date;

public final class Note_Adapter extends ModelAdapter<Note> {
  private final DateConverter global_typeConverterDateConverter;

  public Note_Adapter(DatabaseHolder holder) {
    // Resolved once from the holder and used both when binding createdAt and when reading it back.
    global_typeConverterDateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<Note> getModelClass() {
    return Note.class;
  }

  @Override
  public final void updateAutoIncrement(Note model, Number id) {
    // Receives the row id the database assigned after an insert, and intValue keeps only the int
    // part of the Number.
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(Note model) {
    return model.id;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Note model) {
    if (model.name != null) {
      values.put("`name`", model.name);
    } else {
      values.putNull("`name`");
    }

    // A null date skips the converter and is written as SQL NULL.
    Long refcreatedAt = null;
    if (model.createdAt != null) {
      refcreatedAt = global_typeConverterDateConverter.getDBValue(model.createdAt);
    }
    if (refcreatedAt != null) {
      values.put("`createdAt`", refcreatedAt);
    } else {
      values.putNull("`createdAt`");
    }

    // Only the container's id entry is written, so a missing container and a container without an
    // id both give a NULL noteGroupId.
    if (model.noteGroupForeignKeyContainer != null) {
      if (model.noteGroupForeignKeyContainer.getIntegerValue("id") != null) {
        values.put("`noteGroupId`", model.noteGroupForeignKeyContainer.getIntegerValue("id"));
      } else {
        values.putNull("`noteGroupId`");
      }
    } else {
      values.putNull("`noteGroupId`");
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, Note model) {
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Note model, int start) {
    // Positions are offsets from start: with start 0, name, createdAt and noteGroupId take
    // positions 1 to 3, which matches getInsertStatementQuery.
    if (model.name != null) {
      statement.bindString(1 + start, model.name);
    } else {
      statement.bindNull(1 + start);
    }

    Long refcreatedAt = null;
    if (model.createdAt != null) {
      refcreatedAt = global_typeConverterDateConverter.getDBValue(model.createdAt);
    }
    if (refcreatedAt != null) {
      statement.bindLong(2 + start, refcreatedAt);
    } else {
      statement.bindNull(2 + start);
    }

    if (model.noteGroupForeignKeyContainer != null) {
      if (model.noteGroupForeignKeyContainer.getIntegerValue("id") != null) {
        statement.bindLong(3 + start, model.noteGroupForeignKeyContainer.getIntegerValue("id"));
      } else {
        statement.bindNull(3 + start);
      }
    } else {
      statement.bindNull(3 + start);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Note model) {
    statement.bindLong(1, model.id);
    // id takes position 1, and start 1 moves the other columns to positions 2 to 4, which matches
    // the four placeholders of getCompiledStatementQuery.
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final String getCreationQuery() {
    // Because of the cascade rules, deleting a NoteGroup row deletes its notes, and changing its
    // id rewrites their noteGroupId.
    return "CREATE TABLE IF NOT EXISTS `Note`(`id` INTEGER,`name` TEXT,`createdAt` INTEGER,`noteGroupId` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`noteGroupId`) REFERENCES " + FlowManager.getTableName(NoteGroup.class) + "(`id`) ON UPDATE CASCADE ON DELETE CASCADE);";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, Note model) {
    // If a column is missing from the cursor or holds NULL, its field is reset to 0 or null, so a
    // reused model keeps no earlier values.
    int index_id = cursor.getColumnIndex("id");
    if(index_id != -1 && !cursor.isNull(index_id)) {
      model.id = cursor.getInt(index_id);
    } else {
      model.id = 0;
    }
    int index_name = cursor.getColumnIndex("name");
    if(index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      model.name = null;
    }
    int index_createdAt = cursor.getColumnIndex("createdAt");
    if(index_createdAt != -1 && !cursor.isNull(index_createdAt)) {
      model.createdAt = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_createdAt));
    } else {
      model.createdAt = null;
    }
    int index_noteGroupId = cursor.getColumnIndex("noteGroupId");
    // Unlike the other columns, a missing or NULL noteGroupId leaves the existing container
    // untouched; otherwise each loaded row costs one NoteGroup query to fill a new container.
    if(index_noteGroupId != -1 && !cursor.isNull(index_noteGroupId)) {
      model.noteGroupForeignKeyContainer = new Select().from(NoteGroup.class).where().and(NoteGroup_Table.id.eq(cursor.getInt(index_noteGroupId))).queryModelContainer(new ForeignKeyContainer<NoteGroup>(NoteGroup.class));
    }
  }

  @Override
  public final boolean exists(Note model) {
    // An id of 0 or less counts as unsaved and returns false without running a count query.
    return model.id > 0 && new Select(Method.count()).from(Note.class).where(getPrimaryConditionClause(model)).count() > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(Note model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(Note_Table.id.eq(model.id));
    return clause;
  }

  @Override
  public final Note newInstance() {
    return new Note();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    return Note_Table.getProperty(name);
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Note`(`id`,`name`,`createdAt`,`noteGroupId`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `Note`(`name`,`createdAt`,`noteGroupId`) VALUES (?,?,?)";
  }

  @Override
  public final String getTableName() {
    return "`Note`";
  }
}
