package com.tordenor.documentscanner.main;

import android.os.Environment;

public class Const {

    /**
     * Storage folders. They are created where files are written.
     */
    public static class FOLDERS {

        private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/DocumentScanner";

        // Photos as the camera took them
        public static final String PATH = ROOT + "/Camera";

        // Page images (cropped, filtered); Note.getImagePath() looks here
        public static final String CROP_IMAGE_PATH = ROOT + "/Cropped";

        // Signature PNGs named Sign_yyyyMMdd_HHmmssSS.png
        public static final String SIGN_IMAGE_PATH = ROOT + "/Signature";
    }
}
