package com.tordenor.documentscanner.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.droidninja.imageeditengine.filter.PhotoProcessing;
import com.tordenor.documentscanner.interfaces.PhotoSavedListener;

import java.io.File;

/**
 * Turns the image file at path by degrees (positive = clockwise) and writes it back in place,
 * then calls photoSaved(path, file name) on the main thread. Nothing is called when the file
 * cannot be decoded or written.
 */
public class RotatePhotoTask extends AsyncTask<Void, Void, Boolean> {

    private final String path;
    private final float degrees;
    private final PhotoSavedListener listener;

    public RotatePhotoTask(String path, float degrees, PhotoSavedListener listener) {
        this.path = path;
        this.degrees = degrees;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Log.e("RotatePhotoTask", "could not decode " + path);
            return false;
        }
        return FileUtils.writeBitmap(PhotoProcessing.rotate(bitmap, (int) degrees), path);
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved) {
            listener.photoSaved(path, new File(path).getName());
        }
    }
}
