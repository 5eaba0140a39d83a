/*
 * Draws a filled circle that grows from a start point until it covers the view, then fills the
 * whole view as a rectangle. startFromLocation works out the centre in local coordinates and the
 * radius to the farthest corner. A ValueAnimator then drives currentRadius, and onDraw repaints on
 * each frame. changeState is the only place the state changes, and it notifies the listener once
 * per distinct change. setToFinishedFrame jumps straight to the end frame.
 */
package com.tordenor.documentscanner.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * Background that fills itself with a growing circle from a starting point. The state goes
 * NOT_STARTED (0) -> FILL_STARTED (1) -> FINISHED (2); FINISHED is reported both when the
 * animation ends and from setToFinishedFrame(). Once finished the whole view is filled.
 */
public class RevealBackgroundView extends View {

    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_STARTED = 1;
    public static final int STATE_FINISHED = 2;

    /**
     * Animation length in milliseconds.
     */
    private static final int FILL_TIME = 400;

    private Paint fillPaint;
    private int state = STATE_NOT_STARTED;
    /**
     * Radius in pixels of the circle drawn while the fill runs, updated on each animation frame.
     */
    private int currentRadius;
    private int startLocationX;
    private int startLocationY;
    private ValueAnimator revealAnimator;
    private OnStateChangeListener onStateChangeListener;

    public RevealBackgroundView(Context context) {
        super(context);
        init();
    }

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RevealBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
    }

    public void setFillPaintColor(int color) {
        fillPaint.setColor(color);
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /**
     * Starts the fill from a point given in screen coordinates. Without a point the fill starts
     * from the centre of this view.
     */
    public void startFromLocation(int[] tapLocationOnScreen) {
        // The state changes first, so the listener hears FILL_STARTED before the animation begins.
        changeState(STATE_FILL_STARTED);

        if (tapLocationOnScreen != null) {
            int[] ownLocation = new int[2];
            getLocationOnScreen(ownLocation);
            // Subtracting the view's own screen position gives local coordinates. Example: a tap
            // at (500, 900) on a view placed at (0, 200) starts the fill at (500, 700).
            startLocationX = tapLocationOnScreen[0] - ownLocation[0];
            startLocationY = tapLocationOnScreen[1] - ownLocation[1];
        } else {
            startLocationX = getWidth() / 2;
            startLocationY = getHeight() / 2;
        }

        // The end radius reaches the farthest corner, so the circle covers the view. Example: in a
        // 1000×2000 view starting at (200, 300), dx = 800, dy = 1700 and the radius is about 1878.
        int dx = Math.max(startLocationX, getWidth() - startLocationX);
        int dy = Math.max(startLocationY, getHeight() - startLocationY);
        int endRadius = (int) Math.hypot(dx, dy);

        revealAnimator = ValueAnimator.ofInt(0, endRadius);
        revealAnimator.setDuration(FILL_TIME);
        revealAnimator.setInterpolator(new AccelerateInterpolator());
        revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentRadius = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeState(STATE_FINISHED);
            }
        });
        revealAnimator.start();
    }

    public void setToFinishedFrame() {
        if (revealAnimator != null) {
            // Cancelling a running animator also calls onAnimationEnd, which already sets
            // FINISHED. The changeState call below is then a no-op, so the listener hears FINISHED
            // only once.
            revealAnimator.cancel();
        }
        changeState(STATE_FINISHED);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Once finished, a plain rectangle is drawn, so the view stays filled even if it is later
        // resized.
        if (state == STATE_FINISHED) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        } else if (state == STATE_FILL_STARTED) {
            canvas.drawCircle(startLocationX, startLocationY, currentRadius, fillPaint);
        }
    }

    private void changeState(int state) {
        // Repeated requests for the same state are dropped without notifying the listener.
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChange(state);
        }
    }

    public interface OnStateChangeListener {
        void onStateChange(int state);
    }
}
