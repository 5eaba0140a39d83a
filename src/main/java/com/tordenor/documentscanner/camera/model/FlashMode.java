package com.tordenor.documentscanner.camera.model;

/**
 * Camera flash modes. Id 0 (OFF) is the default when nothing is stored.
 */
public enum FlashMode {

    OFF(0),
    ON(1),
    AUTO(2);

    private final int id;

    FlashMode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static FlashMode getFlashModeById(int id) {
        for (FlashMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        return null;
    }
}
