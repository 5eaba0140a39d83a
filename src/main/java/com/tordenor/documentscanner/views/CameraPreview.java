/*
 * Shows a camera's live preview on a surface, turns pinch gestures into single zoom steps on the
 * KeyEventsListener, and turns taps into focus requests marked by a white ring drawn in the
 * supplied ImageView. The constructor registers this view for surface callbacks and builds both
 * gesture detectors; onTouchEvent hands each touch to both. The capturing flag is shared by
 * takePicture, focusAt and onPictureTaken. It is set when a shot begins and cleared only when the
 * host calls onPictureTaken, so that call must follow every shot. Stopping the preview for good
 * and releasing the camera stay with the host.
 */
package com.tordenor.documentscanner.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.tordenor.documentscanner.camera.model.FocusMode;
import com.tordenor.documentscanner.interfaces.FocusCallback;
import com.tordenor.documentscanner.interfaces.KeyEventsListener;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview surface. The preview starts when the surface is created. A pinch zooms through
 * the KeyEventsListener, a tap shows the focus indicator there and focuses. takePicture() focuses
 * first (when the focus mode allows it) and then hands the camera to the FocusCallback, which
 * takes the picture; onPictureTaken() allows the next shot.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";
    /**
     * A pinch must grow the accumulated scale past 1.1, or shrink it below 1/1.1 ≈ 0.909, before
     * one zoom step fires.
     */
    private static final float ZOOM_STEP = 1.1f;

    private Camera camera;
    private ImageView focusIndicator;
    private FocusCallback focusCallback;
    private KeyEventsListener keyEventsListener;
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;
    /**
     * The ring's side in pixels: 60 dp times the density, e.g. 150 px at density 2.5. It sizes the
     * drawable and is halved to centre the ring on a tap.
     */
    private int indicatorSize;
    /**
     * True from takePicture until onPictureTaken. While set, further shots are dropped and taps
     * only flash the ring.
     */
    private boolean capturing;

    public CameraPreview(Context context, Camera camera, ImageView focusIndicator,
                         FocusCallback focusCallback, KeyEventsListener keyEventsListener) {
        super(context);
        this.camera = camera;
        this.focusIndicator = focusIndicator;
        this.focusCallback = focusCallback;
        this.keyEventsListener = keyEventsListener;

        // Without this registration surfaceCreated is never called and the preview never starts.
        getHolder().addCallback(this);

        float density = getResources().getDisplayMetrics().density;
        indicatorSize = (int) (60 * density);
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setStroke((int) (2 * density), Color.WHITE);
        ring.setSize(indicatorSize, indicatorSize);
        focusIndicator.setImageDrawable(ring);
        // Hidden until the first tap.
        focusIndicator.setVisibility(View.INVISIBLE);

        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // Product of the scale factors reported since the last zoom step. It is reset to 1
            // when a pinch begins and after each step.
            private float scaled;

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaled = 1f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: factors 1.05 then 1.06 multiply to about 1.113, which is over 1.1, so
                // one zoomIn fires and the product restarts at 1. A wide pinch therefore gives
                // several steps, about one per 10% of spread.
                scaled *= detector.getScaleFactor();
                if (scaled > ZOOM_STEP) {
                    CameraPreview.this.keyEventsListener.zoomIn();
                    scaled = 1f;
                } else if (scaled < 1f / ZOOM_STEP) {
                    CameraPreview.this.keyEventsListener.zoomOut();
                    scaled = 1f;
                }
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event lets the GestureDetector follow the gesture
                // and later report onSingleTapUp.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                focusAt(e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // If attaching the surface fails, the error is only logged and the preview stays
            // blank.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "surfaceCreated: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Preview and picture sizes are set by the host on the camera parameters.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The host stops the preview and releases the camera.
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see each event, and returning true keeps the whole gesture for this view.
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * AUTO lets the camera focus continuously, TOUCH focuses only on a tap or before a shot. A mode
     * the camera does not list is not applied.
     */
    public void setFocusMode(FocusMode focusMode) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> supported = parameters.getSupportedFocusModes();
        // No list of supported modes means nothing is changed.
        if (supported == null) {
            return;
        }
        String mode = null;
        if (focusMode == FocusMode.AUTO && supported.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        } else if (supported.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            mode = Camera.Parameters.FOCUS_MODE_AUTO;
        }
        if (mode != null) {
            parameters.setFocusMode(mode);
            camera.setParameters(parameters);
        }
    }

    private boolean canAutoFocus() {
        // Only these four modes allow an autoFocus call. Any other mode skips focusing.
        String mode = camera.getParameters().getFocusMode();
        return Camera.Parameters.FOCUS_MODE_AUTO.equals(mode)
                || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode)
                || Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mode)
                || Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(mode);
    }

    private boolean isContinuousFocus() {
        String mode = camera.getParameters().getFocusMode();
        return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mode)
                || Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(mode);
    }

    /**
     * Shows the indicator centred on the tap and focuses; the indicator hides when focusing ends.
     */
    private void focusAt(float x, float y) {
        // Offsetting by half the ring size puts the ring's centre, not its top-left corner, at the
        // tap.
        focusIndicator.setTranslationX(x - indicatorSize / 2f);
        focusIndicator.setTranslationY(y - indicatorSize / 2f);
        focusIndicator.setVisibility(View.VISIBLE);

        // During a shot, or in a mode without autofocus, no focus is started and the ring is just
        // shown for 1000 ms.
        if (capturing || !canAutoFocus()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    focusIndicator.setVisibility(View.INVISIBLE);
                }
            }, 1000);
            return;
        }
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                focusIndicator.setVisibility(View.INVISIBLE);
                // autoFocus locks the focus; continuous modes resume only after a cancel.
                if (isContinuousFocus()) {
                    // In continuous modes, skipping this cancel would leave focus locked at the
                    // tapped point.
                    camera.cancelAutoFocus();
                }
            }
        });
    }

    /**
     * One shot at a time: further calls are ignored until onPictureTaken().
     */
    public void takePicture() {
        if (capturing) {
            return;
        }
        capturing = true;
        // The callback fires whatever the focus result, so a shot is still taken when focusing
        // fails.
        if (canAutoFocus()) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    focusCallback.onFocused(camera);
                }
            });
        } else {
            focusCallback.onFocused(camera);
        }
    }

    public void onPictureTaken() {
        capturing = false;
        // Also hides a ring left by a tap made during the shot.
        focusIndicator.setVisibility(View.INVISIBLE);
    }

    public void stopPreview() {
        // Only stops the preview. The camera stays open, and a new surfaceCreated would start the
        // preview again.
        camera.stopPreview();
    }
}
