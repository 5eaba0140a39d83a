/*
 * Gives the same `NoteGroup` table mapping as NoteGroup_Adapter, but for a ModelContainer, which
 * holds column values by name, instead of a NoteGroup instance. The constructor records each
 * column's name and Java type in columnMap. The binding methods read values by name with
 * getStringValue and getIntValue, and loadFromCursor writes them back with put or putDefault.
 * toModel copies a container into a new NoteGroup, and toForeignKeyContainer goes the other way
 * for the key only. Unlike the adapter, no override here touches the group's notes.
 */
package com.tordenor.documentscanner.db.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;

public final class NoteGroup_Container extends ModelContainerAdapter<NoteGroup> {
  public NoteGroup_Container(DatabaseHolder holder) {
    // Each name registered here must match the strings used with get and put below, and the types
    // match the table's INTEGER and TEXT columns.
    columnMap.put("id", int.class);
    columnMap.put("name", String.class);
    columnMap.put("type", String.class);
    columnMap.put("pdfPath", String.class);
    columnMap.put("tag", String.class);
    columnMap.put("numOfImagesInPDF", int.class);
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
  public final void bindToInsertValues(ContentValues values, ModelContainer<NoteGroup, ?> model) {
    // A null value is written as SQL NULL, as in the adapter, so the column is cleared rather than
    // left out.
    String val_name = model.getStringValue("name");
    if (val_name != null) {
      values.put("`name`", val_name);
    } else  {
      values.putNull("`name`");
    }

    String val_type = model.getStringValue("type");
    if (val_type != null) {
      values.put("`type`", val_type);
    } else  {
      values.putNull("`type`");
    }

    String val_pdfPath = model.getStringValue("pdfPath");
    if (val_pdfPath != null) {
      values.put("`pdfPath`", val_pdfPath);
    } else  {
      values.putNull("`pdfPath`");
    }

    String val_tag = model.getStringValue("tag");
    if (val_tag != null) {
      values.put("`tag`", val_tag);
    } else  {
      values.putNull("`tag`");
    }

    // The int column is bound whatever value getIntValue returns.
    values.put("`numOfImagesInPDF`", model.getIntValue("numOfImagesInPDF"));
  }

  @Override
  public final void bindToContentValues(ContentValues values, ModelContainer<NoteGroup, ?> model) {
    // id first, matching the full column layout used for ContentValues.
    values.put("`id`", model.getIntValue("id"));

    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<NoteGroup, ?> model, int start) {
    String val_name = model.getStringValue("name");
    if (val_name != null) {
      // Positions are offset by start: with start 0 they fill placeholders 1 to 5, and from
      // bindToStatement they fill 2 to 6.
      statement.bindString(start + 1, val_name);
    } else  {
      statement.bindNull(start + 1);
    }

    String val_type = model.getStringValue("type");
    if (val_type != null) {
      statement.bindString(start + 2, val_type);
    } else  {
      statement.bindNull(start + 2);
    }

    String val_pdfPath = model.getStringValue("pdfPath");
    if (val_pdfPath != null) {
      statement.bindString(start + 3, val_pdfPath);
    } else  {
      statement.bindNull(start + 3);
    }

    String val_tag = model.getStringValue("tag");
    if (val_tag != null) {
      statement.bindString(start + 4, val_tag);
    } else  {
      statement.bindNull(start + 4);
    }

    statement.bindLong(start + 5, model.getIntValue("numOfImagesInPDF"));
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, ModelContainer<NoteGroup, ?> model) {
    // id fills placeholder 1, so the remaining fields shift by one.
    statement.bindLong(1, model.getIntValue("id"));
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void loadFromCursor(Cursor cursor, ModelContainer<NoteGroup, ?> model) {
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      // For a missing column or a NULL value, putDefault records the container's default for that
      // name instead of a value from the row.
      model.put("id", cursor.getInt(index_id));
    } else {
      model.putDefault("id");
    }

    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.put("name", cursor.getString(index_name));
    } else {
      model.putDefault("name");
    }

    int index_type = cursor.getColumnIndex("type");
    if (index_type != -1 && !cursor.isNull(index_type)) {
      model.put("type", cursor.getString(index_type));
    } else {
      model.putDefault("type");
    }

    int index_pdfPath = cursor.getColumnIndex("pdfPath");
    if (index_pdfPath != -1 && !cursor.isNull(index_pdfPath)) {
      model.put("pdfPath", cursor.getString(index_pdfPath));
    } else {
      model.putDefault("pdfPath");
    }

    int index_tag = cursor.getColumnIndex("tag");
    if (index_tag != -1 && !cursor.isNull(index_tag)) {
      model.put("tag", cursor.getString(index_tag));
    } else {
      model.putDefault("tag");
    }

    int index_numOfImagesInPDF = cursor.getColumnIndex("numOfImagesInPDF");
    if (index_numOfImagesInPDF != -1 && !cursor.isNull(index_numOfImagesInPDF)) {
      model.put("numOfImagesInPDF", cursor.getInt(index_numOfImagesInPDF));
    } else {
      model.putDefault("numOfImagesInPDF");
    }
  }

  @Override
  public final boolean exists(ModelContainer<NoteGroup, ?> model) {
    // An id of 0 or less returns false without a query, the same rule the adapter applies to
    // NoteGroup.id.
    return model.getIntValue("id") > 0 && new Select(Method.count()).from(NoteGroup.class).where(getPrimaryConditionClause(model)).count() > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(ModelContainer<NoteGroup, ?> model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The condition matches on id alone, the table's only primary key column.
    clause.and(NoteGroup_Table.id.eq(model.getIntValue("id")));
    return clause;
  }

  @Override
  public final NoteGroup toModel(ModelContainer<NoteGroup, ?> model) {
    // notes is not copied and stays null, so the first getNotes on the new model loads it from the
    // table.
    NoteGroup newModel = new NoteGroup();
    newModel.id = model.getIntValue("id");
    newModel.name = model.getStringValue("name");
    newModel.type = model.getStringValue("type");
    newModel.pdfPath = model.getStringValue("pdfPath");
    newModel.tag = model.getStringValue("tag");
    newModel.numOfImagesInPDF = model.getIntValue("numOfImagesInPDF");
    return newModel;
  }

  @Override
  public final ForeignKeyContainer<NoteGroup> toForeignKeyContainer(NoteGroup model) {
    // The container carries only the primary key id, which is enough to point at the row.
    ForeignKeyContainer<NoteGroup> container = new ForeignKeyContainer<NoteGroup>(NoteGroup.class);
    container.put(NoteGroup_Table.id, model.id);
    return container;
  }
}
