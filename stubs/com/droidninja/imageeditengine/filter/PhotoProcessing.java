// Stands in for PhotoProcessing of the droidninja image-edit engine: only rotate(Bitmap, int) is used.
package com.droidninja.imageeditengine.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class PhotoProcessing {

    /** Returns a new bitmap holding the given one turned clockwise by the given degrees. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
