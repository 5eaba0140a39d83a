/*
 * doInBackground returns the written file's absolute path, or null on any failure. onPostExecute
 * treats null as the signal to stay silent. All inputs are fixed at construction, so each task
 * writes one photo.
 */
package com.tordenor.documentscanner.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.droidninja.imageeditengine.filter.PhotoProcessing;
import com.tordenor.documentscanner.interfaces.PhotoSavedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the camera's JPEG to folderPath/name, turned upright by rotationDegrees, then calls
 * photoSaved(full path, name) on the main thread. Nothing is called when the file cannot be
 * written.
 */
public class SavingPhotoTask extends AsyncTask<Void, Void, String> {

    private final byte[] bytes;
    private final String name;
    private final String folderPath;
    private final int rotationDegrees;
    private final PhotoSavedListener listener;

    public SavingPhotoTask(byte[] bytes, String name, String folderPath, int rotationDegrees, PhotoSavedListener listener) {
        this.bytes = bytes;
        this.name = name;
        this.folderPath = folderPath;
        this.rotationDegrees = rotationDegrees;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            // The result of mkdirs is not checked. If the folder cannot be made, opening the file
            // fails later and the task yields null.
            folder.mkdirs();
        }
        File photo = new File(folder, name);
        // The bytes are kept as they are unless the picture has to be turned.
        if (rotationDegrees % 360 != 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // If the bytes cannot be decoded, the code falls through and writes them unrotated.
            if (bitmap != null) {
                Bitmap rotated = PhotoProcessing.rotate(bitmap, rotationDegrees);
                // writeBitmap picks PNG only for a ".png" name, so a ".jpg" name is re-encoded as
                // JPEG at quality 100.
                if (FileUtils.writeBitmap(rotated, photo.getAbsolutePath())) {
                    return photo.getAbsolutePath();
                }
                // A failed write of the rotated image does not fall back to the raw bytes.
                return null;
            }
        }
        FileOutputStream out = null;
        try {
            // An existing file with the same name is truncated and replaced.
            out = new FileOutputStream(photo);
            out.write(bytes);
            return photo.getAbsolutePath();
        } catch (IOException e) {
            Log.e("SavingPhotoTask", "doInBackground: " + e.toString());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null) {
            listener.photoSaved(path, name);
        }
    }
}
