/*
 * Declares the DBFlow database by name and schema version for its generated code.
 */
package com.tordenor.documentscanner.db;

import com.raizlabs.android.dbflow.annotation.Database;

@Database(name = PDFScannerDatabase.NAME, version = PDFScannerDatabase.VERSION)
public class PDFScannerDatabase {
    public static final String NAME = "PDFScannerDatabase";
    public static final int VERSION = 2;

}
