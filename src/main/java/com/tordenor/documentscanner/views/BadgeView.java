package com.tordenor.documentscanner.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small counter label pinned to the top-right corner of a target view. The target is wrapped in
 * a FrameLayout that takes its place (same index, same layout params) in the target's parent, and
 * the badge sits on top of it. The badge stays hidden until show() is called.
 */
public class BadgeView extends TextView {

    private View target;
    private int badgeMargin;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;

        float density = getResources().getDisplayMetrics().density;
        badgeMargin = (int) (5 * density);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(10 * density);
        setBackground(background);

        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (20 * density));
        int padding = (int) (5 * density);
        setPadding(padding, 0, padding, 0);

        setVisibility(View.GONE);
        attachToTarget();
    }

    /**
     * Puts a FrameLayout where the target was and moves the target and the badge into it.
     */
    private void attachToTarget() {
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();

        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, params);

        container.addView(target, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(this);
        applyLayoutParams();
    }

    private void applyLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        params.setMargins(0, badgeMargin, badgeMargin, 0);
        setLayoutParams(params);
    }

    /**
     * Distance in pixels from the top and right edges of the target.
     */
    public void setBadgeMargin(int badgeMargin) {
        this.badgeMargin = badgeMargin;
        applyLayoutParams();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
}
