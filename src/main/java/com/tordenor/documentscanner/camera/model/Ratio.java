package com.tordenor.documentscanner.camera.model;

/**
 * Aspect ratios of the camera preview and picture sizes. w and h are the landscape proportions
 * (a 1280x960 Camera.Size is 4:3).
 */
public enum Ratio {

    R_4x3(0, 4, 3),
    R_16x9(1, 16, 9);

    private static final float TOLERANCE = 0.05f;

    private final int id;
    public final int w;
    public final int h;

    Ratio(int id, int w, int h) {
        this.id = id;
        this.w = w;
        this.h = h;
    }

    public int getId() {
        return id;
    }

    public static Ratio getRatioById(int id) {
        for (Ratio ratio : values()) {
            if (ratio.id == id) {
                return ratio;
            }
        }
        return null;
    }

    /**
     * Returns the ratio whose proportions match width/height, or null when none does (for example
     * 800x480 or 176x144).
     */
    public static Ratio pickRatio(int width, int height) {
        float value = (float) width / height;
        for (Ratio ratio : values()) {
            if (Math.abs(value - (float) ratio.w / ratio.h) < TOLERANCE) {
                return ratio;
            }
        }
        return null;
    }
}
