/*
 * Three callbacks named for taking a photo, zooming in and zooming out.
 */
package com.tordenor.documentscanner.interfaces;

public interface KeyEventsListener {

    void takePhoto();

    void zoomIn();

    void zoomOut();
}
