/*
 * Draws one bitmap centred at (centerX, centerY) and scaled by scale, and changes that position
 * and scale from touches. placeInCenter sets the first position once both the bitmap and a view
 * size are known, whichever arrives last. In onTouchEvent, ACTION_DOWN picks a mode: delete
 * handle, resize handle, or drag on the bitmap. ACTION_MOVE applies that mode until the finger
 * lifts or the gesture is cancelled. The OperationListener is called without a null check, so it
 * has to be set before touches arrive.
 */
package com.tordenor.documentscanner.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap that can be moved over its parent. In edit mode it shows a frame, a delete handle at
 * the top-left corner (red) and a resize handle at the bottom-right corner (blue). Touching the
 * bitmap brings it to the front and asks the listener to make it the edited sticker.
 */
public class StickerView extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_RESIZE = 2;

    private Bitmap bitmap;
    private OperationListener operationListener;
    private boolean inEdit;

    /**
     * False until the bitmap has been centred once. Drawing and touch handling wait for it.
     */
    private boolean placed;
    private float centerX;
    private float centerY;
    /**
     * Drawn size divided by the bitmap's pixel size.
     */
    private float scale = 1f;

    private int mode = MODE_NONE;
    private float lastX;
    private float lastY;
    /**
     * Finger distance from the centre, and the scale, at the moment the resize handle was pressed.
     * Later scales are worked out against these two values.
     */
    private float startDistance;
    private float startScale;

    /**
     * 12 dp. Hits count up to 1.5 times this distance from a handle's centre.
     */
    private float handleRadius;
    private Paint bitmapPaint;
    private Paint framePaint;
    private Paint deletePaint;
    private Paint resizePaint;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;

        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        framePaint = new Paint();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.GRAY);

        deletePaint = new Paint();
        deletePaint.setAntiAlias(true);
        deletePaint.setColor(Color.RED);

        resizePaint = new Paint();
        resizePaint.setAntiAlias(true);
        resizePaint.setColor(Color.BLUE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        // Resetting placed re-centres a newly set bitmap. Before layout the size is 0, and
        // placement waits for onSizeChanged.
        placeInCenter(getWidth(), getHeight());
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // After the first placement, size changes leave the sticker where it is.
        placeInCenter(w, h);
    }

    /**
     * The first time the view has a size, the bitmap is centred and shrunk to at most half the
     * view's width.
     */
    private void placeInCenter(int width, int height) {
        if (placed || bitmap == null || width == 0 || height == 0) {
            return;
        }
        centerX = width / 2f;
        centerY = height / 2f;
        // Example: a 1080 px view and an 800 px bitmap give 540 / 800 = 0.675. A 400 px bitmap
        // gives min(1, 1.35) = 1, so small bitmaps are never enlarged.
        scale = Math.min(1f, width / 2f / bitmap.getWidth());
        placed = true;
    }

    private RectF getStickerRect() {
        float halfWidth = bitmap.getWidth() * scale / 2f;
        float halfHeight = bitmap.getHeight() * scale / 2f;
        return new RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || !placed) {
            return;
        }
        RectF rect = getStickerRect();
        // A null source rectangle draws the whole bitmap scaled into rect.
        canvas.drawBitmap(bitmap, null, rect, bitmapPaint);
        if (inEdit) {
            canvas.drawRect(rect, framePaint);
            canvas.drawCircle(rect.left, rect.top, handleRadius, deletePaint);
            canvas.drawCircle(rect.right, rect.bottom, handleRadius, resizePaint);
        }
    }

    private boolean isOnHandle(float x, float y, float handleX, float handleY) {
        return Math.hypot(x - handleX, y - handleY) <= handleRadius * 1.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !placed) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        RectF rect = getStickerRect();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The delete handle is tested first because it sits on the bitmap's corner, where
                // a drag would also match. Handles react only in edit mode.
                if (inEdit && isOnHandle(x, y, rect.left, rect.top)) {
                    mode = MODE_NONE;
                    operationListener.onDeleteClick();
                    return true;
                }
                if (inEdit && isOnHandle(x, y, rect.right, rect.bottom)) {
                    mode = MODE_RESIZE;
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startScale = scale;
                    return true;
                }
                // Returning false lets touches outside the sticker reach views below it.
                if (!rect.contains(x, y)) {
                    return false;
                }
                mode = MODE_DRAG;
                lastX = x;
                lastY = y;
                // The sticker is raised first, then the listener is told it is on top and being
                // edited.
                bringToFront();
                operationListener.onTop(this);
                operationListener.onEdit(this);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == MODE_RESIZE && startDistance > 0) {
                    float distance = (float) Math.hypot(x - centerX, y - centerY);
                    // The scale follows the ratio of distances. Example: startScale 0.5 with the
                    // finger moving from 100 px to 150 px from the centre gives 0.75. The result
                    // never drops below 0.1.
                    scale = Math.max(0.1f, startScale * distance / startDistance);
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        return true;
    }

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }
}
