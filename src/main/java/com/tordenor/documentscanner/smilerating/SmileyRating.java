/*
 * Measuring, drawing and touch all split the content width into five equal slots, one per entry of
 * FACES. onMeasure asks for 48dp per face. onDraw sizes each circle from its slot and the content
 * height. onTouchEvent maps the x of an ACTION_UP to a slot index and stores that entry in
 * selectedSmiley. It then calls invalidate, so onDraw reads the new selection on the next frame,
 * and passes the new value to the listener.
 */
package com.tordenor.documentscanner.smilerating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five faces in a row, drawn as circles of distinct colours from terrible (left) to great
 * (right). A tap selects the face under it; the selected one is drawn larger with a ring.
 * Before any tap the selection is Type.NONE.
 */
public class SmileyRating extends View {

    /**
     * NONE carries -1 so that "nothing chosen" cannot be mistaken for a rating. The other ratings
     * run 1 to 5 in the same order as FACES, so the face at slot i has rating i + 1.
     */
    public enum Type {
        NONE(-1), TERRIBLE(1), BAD(2), OKAY(3), GOOD(4), GREAT(5);

        private final int rating;

        Type(int rating) {
            this.rating = rating;
        }

        public int getRating() {
            return rating;
        }
    }

    public interface OnSmileySelectedListener {
        void onSmileySelected(Type type);
    }

    /**
     * FACES and COLORS are matched by index: onDraw paints FACES[i] with COLORS[i], so both arrays
     * must keep the same length and order.
     */
    private static final Type[] FACES = {Type.TERRIBLE, Type.BAD, Type.OKAY, Type.GOOD, Type.GREAT};
    private static final int[] COLORS = {
            Color.rgb(0xE5, 0x39, 0x35), // red
            Color.rgb(0xFB, 0x8C, 0x00), // orange
            Color.rgb(0xFD, 0xD8, 0x35), // yellow
            Color.rgb(0x7C, 0xB3, 0x42), // light green
            Color.rgb(0x2E, 0x7D, 0x32)  // green
    };

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Type selectedSmiley = Type.NONE;
    private OnSmileySelectedListener smileySelectedListener;

    public SmileyRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.DKGRAY);
        // The ring is 3dp wide whatever the screen; at density 2.0 that is 6px.
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setSmileySelectedListener(OnSmileySelectedListener listener) {
        this.smileySelectedListener = listener;
    }

    public Type getSelectedSmiley() {
        return selectedSmiley;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wants 48dp per face; a parent may give less width and the faces shrink to fit.
        int faceSize = (int) (48 * getResources().getDisplayMetrics().density);
        // At density 2.0 faceSize is 96px, so with no padding the view asks for 480 x 96 and the
        // parent's spec may cut that down.
        int width = resolveSize(faceSize * FACES.length + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(faceSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = getSlotWidth();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius is limited by whichever is tighter, slot width or height. Example: a 240 x
        // 48px content area gives 48px slots and radius 24; the selected face is drawn at 21.6 and
        // the others at 16.8.
        float radius = Math.min(slot, contentHeight) / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < FACES.length; i++) {
            float cx = getPaddingLeft() + slot * i + slot / 2f;
            fillPaint.setColor(COLORS[i]);
            if (FACES[i] == selectedSmiley) {
                canvas.drawCircle(cx, cy, radius * 0.9f, fillPaint);
                canvas.drawCircle(cx, cy, radius * 0.9f, ringPaint);
            } else {
                canvas.drawCircle(cx, cy, radius * 0.7f, fillPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming ACTION_DOWN is what makes the view receive the later ACTION_UP.
                return true;
            case MotionEvent.ACTION_UP:
                // Example: with 48px slots and no padding, x = 100 gives 100 / 48 = 2.08,
                // truncated to 2, which selects OKAY. The cast truncates toward zero, so an x less
                // than one slot left of the content start also gives 0. An x past the last slot
                // gives 5 or more and is ignored.
                int index = (int) ((event.getX() - getPaddingLeft()) / getSlotWidth());
                if (index >= 0 && index < FACES.length) {
                    selectedSmiley = FACES[index];
                    invalidate();
                    if (smileySelectedListener != null) {
                        smileySelectedListener.onSmileySelected(selectedSmiley);
                    }
                }
                // performClick runs on every ACTION_UP, even when no face was hit.
                performClick();
                return true;
        }
        // Moves, cancels and other actions get View's default handling.
        return super.onTouchEvent(event);
    }

    private float getSlotWidth() {
        // Before the first layout getWidth() is 0, so the slot width is 0 as well.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) FACES.length;
    }
}
