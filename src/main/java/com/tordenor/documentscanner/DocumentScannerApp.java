package com.tordenor.documentscanner;

import android.app.Application;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.tordenor.documentscanner.manager.ImageManager;
import com.tordenor.documentscanner.manager.SharedPrefManager;

/**
 * Initialises the database, the camera settings store and the image loader once per process.
 */
public class DocumentScannerApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FlowManager.init(this);
        SharedPrefManager.init(this);
        ImageManager.i.init(this);
    }
}
