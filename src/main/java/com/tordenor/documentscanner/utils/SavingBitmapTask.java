package com.tordenor.documentscanner.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.tordenor.documentscanner.db.DBManager;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.interfaces.PhotoSavedListener;

import java.io.File;

/**
 * Saves a finished page: writes the bitmap to outputPath (a file in Const.FOLDERS.CROP_IMAGE_PATH,
 * so Note.getImagePath() finds it by name) and adds it as a note, to a new group tagged tag when
 * noteGroup is null. On the main thread it then calls photoSaved(outputPath, name) followed by
 * onNoteGroupSaved(saved group).
 */
public class SavingBitmapTask extends AsyncTask<Void, Void, NoteGroup> {

    private final NoteGroup noteGroup;
    private final Bitmap bitmap;
    private final String outputPath;
    private final String tag;
    private final PhotoSavedListener listener;
    private final String name;
    private boolean saved;

    public SavingBitmapTask(NoteGroup noteGroup, Bitmap bitmap, String outputPath, String tag, PhotoSavedListener listener) {
        this.noteGroup = noteGroup;
        this.bitmap = bitmap;
        this.outputPath = outputPath;
        this.tag = tag;
        this.listener = listener;
        this.name = new File(outputPath).getName();
    }

    @Override
    protected NoteGroup doInBackground(Void... params) {
        saved = FileUtils.writeBitmap(bitmap, outputPath);
        if (!saved) {
            Log.e("SavingBitmapTask", "could not write " + outputPath);
            return null;
        }
        if (noteGroup == null) {
            return DBManager.getInstance().createNoteGroup(name, tag);
        }
        return DBManager.getInstance().insertNote(noteGroup, name);
    }

    @Override
    protected void onPostExecute(NoteGroup savedGroup) {
        if (!saved) {
            return;
        }
        listener.photoSaved(outputPath, name);
        listener.onNoteGroupSaved(savedGroup);
    }
}
