package com.tordenor.documentscanner.camera.model;

/**
 * Picture qualities. Declaration order matters: the camera screens hand each ratio's picture
 * sizes, largest first, to values() in this order, so HIGH gets the largest size.
 */
public enum Quality {

    HIGH(0),
    MEDIUM(1),
    LOW(2);

    private final int id;

    Quality(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static Quality getQualityById(int id) {
        for (Quality quality : values()) {
            if (quality.id == id) {
                return quality;
            }
        }
        return null;
    }
}
