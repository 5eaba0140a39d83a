package com.tordenor.documentscanner.interfaces;

import com.tordenor.documentscanner.db.models.NoteGroup;

/**
 * Result of the saving tasks, delivered on the main thread. Tasks that save a page call
 * photoSaved before onNoteGroupSaved.
 */
public interface PhotoSavedListener {

    void photoSaved(String path, String name);

    void onNoteGroupSaved(NoteGroup noteGroup);
}
