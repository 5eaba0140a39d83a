package com.tordenor.documentscanner.camera.model;

/**
 * HDR scene mode. NONE (id 0, the default) leaves the scene mode as the device has it, unless the
 * device supports HDR, where the camera screens turn it into OFF.
 */
public enum HDRMode {

    NONE(0),
    ON(1),
    OFF(2);

    private final int id;

    HDRMode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static HDRMode getHDRModeById(int id) {
        for (HDRMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        return null;
    }
}
