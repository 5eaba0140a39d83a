/*
 * Holds one typed DBFlow property per column of the Note table for queries, and getProperty
 * resolves a column name to its property; Note_Adapter delegates its own getProperty here.
 */
package com.tordenor.documentscanner.db.models;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public final class Note_Table {
  public static final IntProperty id = new IntProperty(Note.class, "id");

  public static final Property<String> name = new Property<String>(Note.class, "name");

  /**
   * Typed as Date, while the table stores this column as INTEGER; Note_Adapter converts between
   * the two with DateConverter.
   */
  public static final Property<Date> createdAt = new Property<Date>(Note.class, "createdAt");

  public static final Property<Integer> noteGroupId = new Property<Integer>(Note.class, "noteGroupId");

  public static BaseProperty getProperty(String columnName) {
    // After quoting, plain and backticked names both match, and any other name throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`name`": {
        return name;
      }
      case "`createdAt`": {
        return createdAt;
      }
      case "`noteGroupId`": {
        return noteGroupId;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
