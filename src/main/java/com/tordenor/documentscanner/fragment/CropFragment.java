/*
 * Shows a page with four draggable corner handles and lets the user crop it. newInstance keeps the
 * bitmap in a field. onCreateView adds a CropView to the layout, gives it that bitmap, and wires
 * back, rotate and OK to the host's ScanListener. CropView keeps the corners in bitmap pixels and
 * maps them to the screen with a fit-center matrix, and its inverse turns touches back into bitmap
 * pixels. setBitmap later replaces the page and resets the corners to the full image.
 */
package com.tordenor.documentscanner.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.interfaces.ScanListener;

/**
 * Shows a page with four draggable corner handles. OK crops the bitmap to the bounding rectangle of
 * the corners and hands it to the host's ScanListener; rotate and back also go to the host.
 */
public class CropFragment extends BaseFragment {

    private Bitmap bitmap;
    private ScanListener scanListener;
    private CropView cropView;

    /**
     * Only the bitmap is stored. onCreateView hands it to the CropView.
     */
    public static CropFragment newInstance(Bitmap bitmap, int type) {
        CropFragment fragment = new CropFragment();
        fragment.bitmap = bitmap;
        return fragment;
    }

    /**
     * Replaces the shown page (after a rotation); the corners go back to the whole page.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Before onCreateView there is no CropView, so only the field is updated and onCreateView
        // picks it up.
        if (cropView != null) {
            cropView.setBitmap(bitmap);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ScanListener, or this cast fails when the fragment
        // attaches.
        scanListener = (ScanListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop, container, false);
        FrameLayout cropContainer = view.findViewById(R.id.crop_container);
        View cropBack = view.findViewById(R.id.crop_back);
        View cropRotateLeft = view.findViewById(R.id.crop_rotate_left);
        View cropRotateRight = view.findViewById(R.id.crop_rotate_right);
        View cropOk = view.findViewById(R.id.crop_ok);

        cropView = new CropView(getActivity());
        cropContainer.addView(cropView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The view has no size yet, so updateMatrix returns early here. onSizeChanged builds the
        // matrix once layout has happened.
        cropView.setBitmap(bitmap);

        cropBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanListener.onBackClicked();
            }
        });
        cropRotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanListener.onRotateLeftClicked();
            }
        });
        cropRotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanListener.onRotateRightClicked();
            }
        });
        cropOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap cropped = cropView.getCroppedBitmap();
                // getCroppedBitmap is null only when no bitmap is set, and then the host is not
                // called.
                if (cropped != null) {
                    scanListener.onOkButtonClicked(cropped);
                }
            }
        });
        return view;
    }

    /**
     * The page fitted into the view with four corner handles of a crop rectangle. Corners are kept
     * in bitmap coordinates (0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right), so the crop
     * does not depend on the view size.
     */
    static class CropView extends View {

        private Bitmap bitmap;
        private final PointF[] corners = new PointF[]{new PointF(), new PointF(), new PointF(), new PointF()};
        /**
         * matrix maps bitmap pixels to view pixels for drawing. inverse maps touches back into
         * bitmap pixels.
         */
        private final Matrix matrix = new Matrix();
        private final Matrix inverse = new Matrix();
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        /**
         * 12 dp. For example, at density 3 it is 36 px, and touches within 72 px of a corner pick
         * it up.
         */
        private final float handleRadius;
        /**
         * Index of the corner being dragged, or -1 when no drag is in progress.
         */
        private int dragging = -1;

        CropView(Context context) {
            super(context);
            handleRadius = 12 * context.getResources().getDisplayMetrics().density;
            linePaint.setColor(Color.CYAN);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            handlePaint.setColor(Color.CYAN);
            handlePaint.setStyle(Paint.Style.FILL);
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            if (bitmap != null) {
                // A new bitmap resets the crop to the whole page.
                corners[0].set(0, 0);
                corners[1].set(bitmap.getWidth(), 0);
                corners[2].set(0, bitmap.getHeight());
                corners[3].set(bitmap.getWidth(), bitmap.getHeight());
            }
            updateMatrix();
            invalidate();
        }

        /**
         * Fits the bitmap into the view, leaving room for the handles at the edges.
         */
        private void updateMatrix() {
            // With no bitmap or no size there is nothing to fit. onSizeChanged calls this again
            // once the view is measured.
            if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            // Example: a 1080x1920 view with a 36 px radius gives a 1008x1848 target. A 2000x3000
            // bitmap scales by min(0.504, 0.616) = 0.504 to 1008x1512. It is centered vertically,
            // with its top at 36 + 168 = 204.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(handleRadius, handleRadius, getWidth() - handleRadius, getHeight() - handleRadius),
                    Matrix.ScaleToFit.CENTER);
            matrix.invert(inverse);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            updateMatrix();
        }

        private float[] cornersOnView() {
            // Interleaved x,y pairs in corner order 0..3, so corner i sits at indices 2i and 2i+1.
            float[] points = new float[8];
            for (int i = 0; i < 4; i++) {
                points[i * 2] = corners[i].x;
                points[i * 2 + 1] = corners[i].y;
            }
            matrix.mapPoints(points);
            return points;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap == null) {
                return;
            }
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
            float[] p = cornersOnView();
            // top-left -> top-right -> bottom-right -> bottom-left -> top-left
            canvas.drawLine(p[0], p[1], p[2], p[3], linePaint);
            canvas.drawLine(p[2], p[3], p[6], p[7], linePaint);
            canvas.drawLine(p[6], p[7], p[4], p[5], linePaint);
            canvas.drawLine(p[4], p[5], p[0], p[1], linePaint);
            for (int i = 0; i < 4; i++) {
                // Handles are drawn after the lines, so they cover the line ends.
                canvas.drawCircle(p[i * 2], p[i * 2 + 1], handleRadius, handlePaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmap == null) {
                // Returning false on ACTION_DOWN means this view gets no more events for that
                // gesture.
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = nearestCorner(event.getX(), event.getY());
                    // The gesture is claimed only when the touch lands on a handle. Otherwise the
                    // view does not receive its later events.
                    return dragging != -1;
                case MotionEvent.ACTION_MOVE:
                    if (dragging != -1) {
                        float[] point = new float[]{event.getX(), event.getY()};
                        // Converted to bitmap pixels and clamped to the bitmap, so a corner can
                        // never leave the image.
                        inverse.mapPoints(point);
                        float x = Math.max(0, Math.min(bitmap.getWidth(), point[0]));
                        float y = Math.max(0, Math.min(bitmap.getHeight(), point[1]));
                        // The corners stay a rectangle: the corner on the same side edge takes the
                        // new x (0-2, 1-3), the one on the same top/bottom edge the new y (0-1, 2-3).
                        corners[dragging].set(x, y);
                        // Example: dragging corner 3 (bottom-right) to (500, 700) sets corner 1's
                        // x to 500 and corner 2's y to 700.
                        corners[dragging ^ 2].x = x;
                        corners[dragging ^ 1].y = y;
                        invalidate();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = -1;
                    return true;
            }
            return true;
        }

        /**
         * The corner whose handle is within two handle radii of (x, y) on the view, or -1.
         */
        private int nearestCorner(float x, float y) {
            float[] p = cornersOnView();
            int nearest = -1;
            // Starts at two handle radii, so touches farther away give -1. With <=, a later corner
            // wins a tie.
            float best = handleRadius * 2;
            for (int i = 0; i < 4; i++) {
                float distance = (float) Math.hypot(p[i * 2] - x, p[i * 2 + 1] - y);
                if (distance <= best) {
                    best = distance;
                    nearest = i;
                }
            }
            return nearest;
        }

        /**
         * The part of the bitmap inside the bounding rectangle of the four corners (at least one
         * pixel each way).
         */
        Bitmap getCroppedBitmap() {
            if (bitmap == null) {
                return null;
            }
            // min/max is used rather than fixed corner indices, because a dragged corner can cross
            // its opposite one. Crossing only swaps which corner is left or right, and the crop
            // still comes out valid.
            float minX = Math.min(Math.min(corners[0].x, corners[1].x), Math.min(corners[2].x, corners[3].x));
            float maxX = Math.max(Math.max(corners[0].x, corners[1].x), Math.max(corners[2].x, corners[3].x));
            float minY = Math.min(Math.min(corners[0].y, corners[1].y), Math.min(corners[2].y, corners[3].y));
            float maxY = Math.max(Math.max(corners[0].y, corners[1].y), Math.max(corners[2].y, corners[3].y));
            // Example: in a 2000 px wide bitmap, if minX = maxX = 2000, left clamps to 1999 and
            // right becomes 2000. The crop is then 1 px wide instead of 0 px, which createBitmap
            // would reject.
            int left = Math.max(0, Math.min(bitmap.getWidth() - 1, Math.round(minX)));
            int top = Math.max(0, Math.min(bitmap.getHeight() - 1, Math.round(minY)));
            int right = Math.max(left + 1, Math.min(bitmap.getWidth(), Math.round(maxX)));
            int bottom = Math.max(top + 1, Math.min(bitmap.getHeight(), Math.round(maxY)));
            return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
        }
    }
}
