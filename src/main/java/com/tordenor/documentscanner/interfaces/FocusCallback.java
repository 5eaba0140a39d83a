package com.tordenor.documentscanner.interfaces;

import android.hardware.Camera;

/**
 * Called by CameraPreview once focusing for a shot is done; the host then takes the picture.
 */
public interface FocusCallback {

    void onFocused(Camera camera);
}
