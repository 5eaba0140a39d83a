/*
 * Live barcode scanner built on ZXingScannerView, introduced by a circular reveal animation that
 * starts from a point the caller passes in. onCreate sets up the reveal background, the toolbar
 * and the scanner view; onResume registers this activity as the result handler and starts the
 * camera, and onPause stops it. Each decoded result opens a non-cancelable dialog showing its
 * format and text with a copy-to-clipboard action. Both closing buttons dismiss the dialog and
 * call resumeCameraPreview, which lets the scanner deliver the next result.
 */
package com.tordenor.documentscanner.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.views.RevealBackgroundView;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler, RevealBackgroundView.OnStateChangeListener {

    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";

    private ZXingScannerView mScannerView;
    RevealBackgroundView vRevealBackground;
    private ImageView tool_back;
    private TextView txt_title;

    /**
     * On first creation the reveal starts from the caller's point after layout; after a
     * configuration change it jumps to the finished frame, so the animation is not replayed.
     */
    private void setupRevealBackground(Bundle savedInstanceState) {
        vRevealBackground.setFillPaintColor(getResources().getColor(R.color.colorAccent));

        vRevealBackground.setOnStateChangeListener(this);
        if (savedInstanceState == null) {
            // The caller must supply this int array as a point such as {x, y}; it is read only
            // when there is no saved state.
            final int[] startingLocation = getIntent().getIntArrayExtra(ARG_REVEAL_START_LOCATION);
            vRevealBackground.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself on the first pre-draw, so the reveal starts
                    // exactly once and only after the view has been measured.
                    vRevealBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                    vRevealBackground.startFromLocation(startingLocation);
                    // Returning true lets that first frame draw.
                    return true;
                }
            });
        } else {
            vRevealBackground.setToFinishedFrame();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscanner);

        vRevealBackground = (RevealBackgroundView) findViewById(R.id.vRevealBackground);
        setupRevealBackground(savedInstanceState);

        tool_back = (ImageView) findViewById(R.id.tool_back);

        txt_title=(TextView)findViewById(R.id.txt_title);
        txt_title.setText("QR Scanner");
        tool_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        // The scanner view is created in code and added into content_frame; rounded corners with
        // radius 100 and a non-square finder shape its overlay.
        mScannerView = new ZXingScannerView(this);

        mScannerView.setIsBorderCornerRounded(true);
        mScannerView.setBorderCornerRadius(100);
        mScannerView.setSquareViewFinder(false);
        contentFrame.addView(mScannerView);

    }

    /**
     * Handler registration and camera start happen on every resume and pair with stopCamera in
     * onPause, so the camera is released whenever the activity is paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Register ourselves as a handler for scan results.
        mScannerView.setResultHandler(this);
        // Start camera on resume
        mScannerView.startCamera();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop camera on pause
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {

        showResultDialog(rawResult);

    }

    private void showResultDialog(final Result rawResult) {
        // Kept final so the copy button's click listener can use it.
        final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        final Dialog dialog = new Dialog(this);
        LayoutInflater mInflater = LayoutInflater.from(this.getApplicationContext());

        // Inflated with no parent because the dialog supplies the window; the child views are then
        // looked up through the dialog.
        @SuppressLint("InflateParams") View v = mInflater.inflate(R.layout.custom_dialog, null);
        dialog.setContentView(v);
        // Back and outside taps cannot close the dialog; only the negative and positive buttons
        // dismiss it, and those are also what resume the camera preview.
        dialog.setCancelable(false);
        final TextView txtDesc = (TextView) dialog.findViewById(R.id.txtDesc);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView btnNeutral = (TextView) dialog.findViewById(R.id.btnNeutral);
        TextView btnNegative = (TextView) dialog.findViewById(R.id.btnNegative);
        TextView btnPositive = (TextView) dialog.findViewById(R.id.btnPositive);

        txtTitle.setText("QRScanner");
        // For example, a QR code holding "hello" shows "QRFormat:QR_CODE", a blank line, then
        // "Contents:hello".
        txtDesc.setText("QRFormat:" + rawResult.getBarcodeFormat().toString() + "\n\nContents:" + rawResult.getText());
        btnNeutral.setVisibility(View.VISIBLE);
        // Copying leaves the dialog open; the user still closes it with one of the other two
        // buttons.
        btnNeutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipData clipData = android.content.ClipData.newPlainText("Scanned QR", rawResult.getText());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(QRScannerActivity.this, "Content has been copied to system clipboard.", Toast.LENGTH_SHORT).show();

            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss and then resume the preview with this activity as handler,
                // so the next decoded result comes back to handleResult.
                dialog.dismiss();
                mScannerView.resumeCameraPreview(QRScannerActivity.this);
            }
        });
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mScannerView.resumeCameraPreview(QRScannerActivity.this);
            }
        });
        dialog.show();

    }

@Override
    public void onStateChange(int state) {

    }
}
