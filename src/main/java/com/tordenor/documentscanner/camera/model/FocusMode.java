package com.tordenor.documentscanner.camera.model;

/**
 * Focus behaviour handed to CameraPreview.setFocusMode. Id 0 (AUTO) is the default when nothing
 * is stored.
 */
public enum FocusMode {

    AUTO(0),
    TOUCH(1);

    private final int id;

    FocusMode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static FocusMode getFocusModeById(int id) {
        for (FocusMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        return null;
    }
}
