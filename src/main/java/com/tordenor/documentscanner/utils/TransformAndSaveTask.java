package com.tordenor.documentscanner.utils;

import android.graphics.Bitmap;

import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.interfaces.PhotoSavedListener;
import com.tordenor.documentscanner.main.Const;

import java.io.File;

/**
 * Batch capture: saves the bitmap as a page image (Const.FOLDERS.CROP_IMAGE_PATH/name) and adds
 * it as a note, to a new group tagged tag when noteGroup is null. On the main thread it then calls
 * photoSaved(page path, name) followed by onNoteGroupSaved(updated group).
 */
public class TransformAndSaveTask extends SavingBitmapTask {

    public TransformAndSaveTask(NoteGroup noteGroup, String name, String tag, Bitmap bitmap, PhotoSavedListener listener) {
        super(noteGroup, bitmap, new File(Const.FOLDERS.CROP_IMAGE_PATH, name).getAbsolutePath(), tag, listener);
    }
}
