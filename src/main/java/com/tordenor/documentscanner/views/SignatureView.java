/*
 * Records finger strokes into a single Path and draws it with a round-capped stroke paint. The
 * drawn flag says whether any segment was added. getImage exports the current path, and
 * clearSignature empties both the path and the flag.
 */
package com.tordenor.documentscanner.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drawing pad for a signature: touch strokes are collected in one path drawn in the sign colour.
 * getImage() renders the strokes on a transparent bitmap cropped to their bounds.
 */
public class SignatureView extends View {

    private Paint paint;
    private Path path;
    private boolean drawn;

    public SignatureView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 3 dp wide; getImage uses the same width to pad its crop.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch-down starts a new subpath without a connecting line. Returning true
                // is needed to receive the moves that follow.
                path.moveTo(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Points batched between move events are added too, so fast strokes follow the
                // finger instead of cutting straight chords.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(x, y);
                drawn = true;
                break;
            case MotionEvent.ACTION_UP:
                // A plain tap adds a zero-length segment here and counts as drawn.
                path.lineTo(x, y);
                drawn = true;
                break;
            default:
                // Other actions, such as cancel, are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    public void clearSignature() {
        path.reset();
        drawn = false;
        invalidate();
    }

    public boolean isDrawn() {
        return drawn;
    }

    public void setSignColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * A new bitmap on every call, so callers may keep or recycle each one.
     */
    public Bitmap getImage() {
        RectF bounds = new RectF();
        // The path bounds leave out the stroke width. Padding by a full stroke width on each side
        // keeps round caps from being clipped. Example: bounds of 100×40 with a 7.5 px stroke give
        // a 115×55 bitmap.
        path.computeBounds(bounds, true);
        float inset = paint.getStrokeWidth();
        bounds.inset(-inset, -inset);

        // Math.max keeps each side at least 1 px, since createBitmap rejects a size of 0.
        int width = Math.max(1, (int) Math.ceil(bounds.width()));
        int height = Math.max(1, (int) Math.ceil(bounds.height()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The shift puts the padded bounds' top-left corner at the bitmap's origin.
        canvas.translate(-bounds.left, -bounds.top);
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
