package com.raizlabs.android.dbflow.config;

import com.tordenor.documentscanner.db.PDFScannerDatabase;
import com.tordenor.documentscanner.db.models.Note;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.db.models.NoteGroup_Adapter;
import com.tordenor.documentscanner.db.models.NoteGroup_Container;
import com.tordenor.documentscanner.db.models.Note_Adapter;

/**
 * Definition of PDFScannerDatabase: the NoteGroup and Note tables with their adapters. NoteGroup
 * is listed first so its table is created before Note, whose foreign key references it.
 */
public final class PDFScannerDatabase_Database extends BaseDatabaseDefinition {
  public PDFScannerDatabase_Database(DatabaseHolder holder) {
    holder.putDatabaseForTable(NoteGroup.class, this);
    holder.putDatabaseForTable(Note.class, this);
    models.add(NoteGroup.class);
    modelAdapters.put(NoteGroup.class, new NoteGroup_Adapter(holder));
    modelContainerAdapters.put(NoteGroup.class, new NoteGroup_Container(holder));
    models.add(Note.class);
    modelAdapters.put(Note.class, new Note_Adapter(holder));
  }

  @Override
  public final String getDatabaseName() {
    return PDFScannerDatabase.NAME;
  }

  @Override
  public final int getDatabaseVersion() {
    return PDFScannerDatabase.VERSION;
  }
}
