package com.tordenor.documentscanner.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.tordenor.documentscanner.main.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FileUtils {

    /**
     * Absolute paths of the saved signature PNGs, filled by getSdcardImages.
     */
    public static ArrayList<String> sdcardImages = new ArrayList<>();

    /**
     * Reloads sdcardImages from the signature folder. A new list is built each time, so lists handed out
     * earlier keep their contents.
     */
    public static void getSdcardImages() {
        ArrayList<String> images = new ArrayList<>();
        File[] files = new File(Const.FOLDERS.SIGN_IMAGE_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(".png")) {
                    images.add(file.getAbsolutePath());
                }
            }
        }
        sdcardImages = images;
    }

    /**
     * Overwrites the image at path with the bitmap.
     */
    public static void saveBitmapToLocal(Context context, Bitmap bitmap, String path) {
        writeBitmap(bitmap, path);
    }

    /**
     * Writes the bitmap to path, as PNG when the name ends in ".png" and as JPEG otherwise.
     * Creates the folder if needed. Returns false when the file could not be written.
     */
    public static boolean writeBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File folder = file.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e("FileUtils", "writeBitmap: " + e.toString());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
