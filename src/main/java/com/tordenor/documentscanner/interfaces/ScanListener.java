package com.tordenor.documentscanner.interfaces;

import android.graphics.Bitmap;

/**
 * Actions of the crop screen, handled by the activity that hosts it.
 */
public interface ScanListener {

    void onRotateLeftClicked();

    void onRotateClicked(int rotateAngle);

    void onRotateRightClicked();

    void onBackClicked();

    void onOkButtonClicked(Bitmap bitmap);
}
