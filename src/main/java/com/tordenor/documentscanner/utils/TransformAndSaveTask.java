package com.tordenor.documentscanner.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.tordenor.documentscanner.db.DBManager;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.interfaces.PhotoSavedListener;
import com.tordenor.documentscanner.main.Const;

import java.io.File;

/**
 * Batch capture: saves the bitmap as a page image (Const.FOLDERS.CROP_IMAGE_PATH/name) and adds
 * it as a note, to a new group tagged tag when noteGroup is null. On the main thread it then calls
 * photoSaved(page path, name) followed by onNoteGroupSaved(updated group).
 */
public class TransformAndSaveTask extends AsyncTask<Void, Void, NoteGroup> {

    private final NoteGroup noteGroup;
    private final String name;
    private final String tag;
    private final Bitmap bitmap;
    private final PhotoSavedListener listener;
    private String croppedPath;

    public TransformAndSaveTask(NoteGroup noteGroup, String name, String tag, Bitmap bitmap, PhotoSavedListener listener) {
        this.noteGroup = noteGroup;
        this.name = name;
        this.tag = tag;
        this.bitmap = bitmap;
        this.listener = listener;
    }

    @Override
    protected NoteGroup doInBackground(Void... params) {
        croppedPath = new File(Const.FOLDERS.CROP_IMAGE_PATH, name).getAbsolutePath();
        if (!FileUtils.writeBitmap(bitmap, croppedPath)) {
            Log.e("TransformAndSaveTask", "could not write " + croppedPath);
            croppedPath = null;
            return null;
        }
        if (noteGroup == null) {
            return DBManager.getInstance().createNoteGroup(name, tag);
        }
        return DBManager.getInstance().insertNote(noteGroup, name);
    }

    @Override
    protected void onPostExecute(NoteGroup savedGroup) {
        if (croppedPath == null) {
            return;
        }
        listener.photoSaved(croppedPath, name);
        listener.onNoteGroupSaved(savedGroup);
    }
}
