package com.tordenor.documentscanner.interfaces;

/**
 * Each method receives the id of the new value (see the enums in camera.model).
 */
public interface CameraParamsChangedListener {

    void onQualityChanged(int id);

    void onRatioChanged(int id);

    void onFlashModeChanged(int id);

    void onHDRChanged(int id);

    void onFocusModeChanged(int id);

    void onCaptureModeChanged(int mode);
}
