package com.tordenor.documentscanner.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordenor.documentscanner.camera.model.CachedValue;

/**
 * Camera settings, kept in their own preferences file through CachedValue. init must run before
 * i is used (the Application does it at start).
 */
public class SharedPrefManager {

    private static final String PREFS_NAME = "camera_prefs";

    public static SharedPrefManager i;

    private final CachedValue<Boolean> openPhotoPreview;
    private final CachedValue<Boolean> useFrontCamera;
    // Ids of Ratio, FocusMode, FlashMode, HDRMode and Quality
    private final CachedValue<Integer> cameraRatio;
    private final CachedValue<Integer> cameraFocusMode;
    private final CachedValue<Integer> cameraFlashMode;
    private final CachedValue<Integer> hdrMode;
    private final CachedValue<Integer> cameraQuality;

    /**
     * CachedValue takes the preferences when it is constructed, so they are set before the values
     * are built.
     */
    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        CachedValue.initialize(prefs);
        i = new SharedPrefManager();
    }

    private SharedPrefManager() {
        openPhotoPreview = new CachedValue<>("open_photo_preview", false, Boolean.class);
        useFrontCamera = new CachedValue<>("use_front_camera", false, Boolean.class);
        // 0 = 4:3, which every camera offers
        cameraRatio = new CachedValue<>("camera_ratio", 0, Integer.class);
        cameraFocusMode = new CachedValue<>("camera_focus_mode", 0, Integer.class);
        cameraFlashMode = new CachedValue<>("camera_flash_mode", 0, Integer.class);
        hdrMode = new CachedValue<>("camera_hdr_mode", 0, Integer.class);
        cameraQuality = new CachedValue<>("camera_quality", 1, Integer.class);
    }

    public boolean isOpenPhotoPreview() {
        return openPhotoPreview.getValue();
    }

    public void setOpenPhotoPreview(boolean openPreview) {
        openPhotoPreview.setValue(openPreview);
    }

    public boolean useFrontCamera() {
        return useFrontCamera.getValue();
    }

    public void setUseFrontCamera(boolean frontCamera) {
        useFrontCamera.setValue(frontCamera);
    }

    public int getCameraRatio() {
        return cameraRatio.getValue();
    }

    public void setCameraRatio(int ratioId) {
        cameraRatio.setValue(ratioId);
    }

    public int getCameraFocusMode() {
        return cameraFocusMode.getValue();
    }

    public void setCameraFocusMode(int focusModeId) {
        cameraFocusMode.setValue(focusModeId);
    }

    public int getCameraFlashMode() {
        return cameraFlashMode.getValue();
    }

    public void setCameraFlashMode(int flashModeId) {
        cameraFlashMode.setValue(flashModeId);
    }

    /**
     * Returns the HDRMode id, not a flag.
     */
    public int isHDR() {
        return hdrMode.getValue();
    }

    public void setHDRMode(int hdrModeId) {
        hdrMode.setValue(hdrModeId);
    }

    public void setCameraQuality(int qualityId) {
        cameraQuality.setValue(qualityId);
    }
}
