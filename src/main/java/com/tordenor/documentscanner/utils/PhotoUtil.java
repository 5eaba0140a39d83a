/*
 * Converts dp to pixels using the screen density, and deletes one file by path.
 */
package com.tordenor.documentscanner.utils;

import android.content.Context;

import java.io.File;

public class PhotoUtil {

    public static float pxFromDp(Context context, float dp) {
        // Example: 16dp at density 2.0 gives 32px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns true when the file was deleted.
     */
    public static boolean deletePhoto(String path) {
        File file = new File(path);
        return file.delete();
    }
}
