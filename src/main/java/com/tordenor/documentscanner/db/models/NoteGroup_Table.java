/*
 * Holds one typed DBFlow property per column of the NoteGroup table for building queries, and
 * getProperty maps a column name back to its property.
 */
package com.tordenor.documentscanner.db.models;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class NoteGroup_Table {
  public static final IntProperty id = new IntProperty(NoteGroup.class, "id");

  public static final Property<String> name = new Property<String>(NoteGroup.class, "name");

  public static final Property<String> type = new Property<String>(NoteGroup.class, "type");

  public static final Property<String> pdfPath = new Property<String>(NoteGroup.class, "pdfPath");

  public static final Property<String> tag = new Property<String>(NoteGroup.class, "tag");

  /**
   * numOfImagesInPDF is an integer column, and every column other than id is a text property.
   */
  public static final IntProperty numOfImagesInPDF = new IntProperty(NoteGroup.class, "numOfImagesInPDF");

  public static BaseProperty getProperty(String columnName) {
    // Quoting first lets plain and backticked names both match, so id and `id` give the same
    // property; any name outside these six columns reaches the default and throws
    // IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`name`": {
        return name;
      }
      case "`type`": {
        return type;
      }
      case "`pdfPath`": {
        return pdfPath;
      }
      case "`tag`": {
        return tag;
      }
      case "`numOfImagesInPDF`": {
        return numOfImagesInPDF;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
