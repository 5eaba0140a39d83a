// Stands in for the com.mg.colorselector colour picker: a platform DialogFragment with two rows of colour
// swatches and OK/Cancel that reports the chosen colour to its listener.
package com.mg.colorselector;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Shows six fixed colour swatches in two rows of three and reports the choice to the listener: OK
 * calls onOk with the selected colour and its alpha, Cancel calls onCancel. The alpha passed to
 * newInstance is ignored; the reported alpha comes from the chosen swatch, which is always 255
 * because every one of the six colours is opaque.
 */
public class CustomColorPickerDialog extends DialogFragment {

    public interface OnAmbilWarnaListener {
        void onCancel(CustomColorPickerDialog dialog);

        void onOk(CustomColorPickerDialog dialog, int color, int alpha);
    }

    private static final int[] COLORS = {Color.BLACK, Color.BLUE, Color.RED, Color.rgb(0, 128, 0),
            Color.rgb(128, 0, 128), Color.rgb(255, 140, 0)};

    private OnAmbilWarnaListener listener;
    private int selectedColor;
    private View[] swatches;

    public static CustomColorPickerDialog newInstance(Context context, int color, int alpha, OnAmbilWarnaListener listener) {
        CustomColorPickerDialog dialog = new CustomColorPickerDialog();
        dialog.listener = listener;
        // A colour not offered by the swatches (e.g. 0) starts on the first one.
        dialog.selectedColor = COLORS[0];
        for (int c : COLORS) {
            if (c == color) {
                dialog.selectedColor = color;
            }
        }
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        int margin = size / 5;

        // Two rows of three swatches, so that all six fit on a 320dp screen.
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        LinearLayout row = null;
        swatches = new View[COLORS.length];
        for (int i = 0; i < COLORS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                grid.addView(row);
            }
            final int color = COLORS[i];
            View swatch = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = color;
                    updateSwatches();
                }
            });
            swatches[i] = swatch;
        }
        updateSwatches();

        return new AlertDialog.Builder(context)
                .setTitle("Select colour")
                .setView(grid)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onOk(CustomColorPickerDialog.this, selectedColor, Color.alpha(selectedColor));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel(CustomColorPickerDialog.this);
                        }
                    }
                })
                .create();
    }

    private void updateSwatches() {
        for (int i = 0; i < COLORS.length; i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(COLORS[i]);
            // The chosen swatch gets a thick grey ring.
            drawable.setStroke(COLORS[i] == selectedColor ? 8 : 2, Color.LTGRAY);
            swatches[i].setBackground(drawable);
            swatches[i].setSelected(COLORS[i] == selectedColor);
        }
    }
}
