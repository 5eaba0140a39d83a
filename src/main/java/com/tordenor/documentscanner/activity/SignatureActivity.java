/*
 * An activity where the user draws a signature, can recolor or clear it, and saves it as a
 * timestamped PNG. Callers start it for a result through startSignatureFromLocation, and onCreate
 * reads the path, the optional name and an optional parceled NoteGroup from the intent. The save
 * button shows a progress dialog, then onOkButtonClicked writes the file, dismisses the dialog and
 * either goes through loadInterstitial or finishes directly. The clear handler replaces the
 * SignatureView, and the save and color handlers act on whichever view mSignature holds at that
 * moment.
 */
package com.tordenor.documentscanner.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Fade;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.ads.AdsProviders.AdmobAdManager;
import com.tordenor.documentscanner.ads.Events.AdEventListener;
import com.tordenor.documentscanner.db.MyPreference;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.main.Const;
import com.tordenor.documentscanner.utils.AppUtility;
import com.tordenor.documentscanner.views.SignatureView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.mg.colorselector.CustomColorPickerDialog;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.parceler.Parcels;

/**
 * Signature pad screen. A native ad in fl_adplaceholder is requested only when
 * AppUtility.check_internet reports a connection.
 */
public class SignatureActivity extends AppCompatActivity {
    /**
     * Extra key under which the caller's int[] reveal start location is stored.
     */
    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";

    /**
     * Starts the signature screen for a result, passing the reveal start location.
     *
     * @param btn_revealStartLocation  reveal start location
     * @param activity parent activity
     */
    public static void startSignatureFromLocation(
        int[] btn_revealStartLocation, Activity activity, NoteGroup noteGroup) {
        // The intent also carries the target folder path, a capture mode and a front-camera flag,
        // with fixed values.
        Intent in = new Intent(activity, SignatureActivity.class);
        in.putExtra(ARG_REVEAL_START_LOCATION, btn_revealStartLocation);
        in.putExtra("path", Const.FOLDERS.PATH);
        in.putExtra("CAPTURE_MODE", 257);
        in.putExtra("use_front_camera", false);
        if(noteGroup != null){
            Log.e("MGMM", "01-notegroup");
            // The NoteGroup is wrapped with Parceler under its class's simple name, and onCreate
            // unwraps it with the same key.
            in.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(noteGroup));
        }else{
            Log.e("MGMM", "01-notegroup-null");
        }
        // Request code 501 is what the calling activity sees in onActivityResult.
        activity.startActivityForResult(in, 501);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestFeature must run before any content is added, which is why it comes ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setExitTransition(new Fade(Fade.OUT));
        }

        // clear FLAG_TRANSLUCENT_STATUS flag:
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // finally change the color
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // setStatusBarColor needs API 21 and only takes effect because the translucent flag was
        // cleared and system bar drawing was enabled above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        final LinearLayout mContent = (LinearLayout) findViewById(R.id.linearLayout);
        // The drawing surface is built in code and fills linearLayout.
        mSignature = new SignatureView(this);
        mContent.addView(mSignature, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


        LinearLayout mClear = (LinearLayout) findViewById(R.id.clear);
        LinearLayout mGetSign = (LinearLayout) findViewById(R.id.getsign);
        LinearLayout mCancel = (LinearLayout) findViewById(R.id.cancel);
        LinearLayout btnColor = (LinearLayout) findViewById(R.id.color);
        myPreference = new MyPreference(this);
        PushDownAnim.setPushDownAnimTo(mClear, mGetSign, mCancel, btnColor)
                .setScale(PushDownAnim.MODE_SCALE, 0.5f)
                .setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });


        // startSignatureFromLocation always puts "path" but never "name", so name stays null unless
        // another caller supplies it.
        if (getIntent().hasExtra("path"))
            path = getIntent().getStringExtra("path");

        // Without a "name" extra the field stays null.
        if (getIntent().hasExtra("name"))
            name = getIntent().getStringExtra("name");
        Log.e("BaseScanner", "path:" + path);
        Log.e("BaseScanner", "name:" + name);

        // When the caller passed no NoteGroup, getParcelableExtra yields null and that is what
        // gets unwrapped.
        mNoteGroup = Parcels.unwrap(getIntent().getParcelableExtra(NoteGroup.class.getSimpleName()));
        mClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v("log_tag", "Panel Cleared");
                // Clearing swaps in a brand-new SignatureView and reassigns mSignature, so later
                // saves and color changes use the fresh view.
                mSignature = new SignatureView(SignatureActivity.this);
                mContent.removeAllViews();
                mContent.addView(mSignature, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                mSignature.clearSignature();
            }
        });

        mGetSign.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v("log_tag", "Panel Saved");
                // An undrawn pad makes the save button do nothing, with no dialog or message.
                if (mSignature.isDrawn()) {
                    // The dialog goes up before saving, so every exit of onOkButtonClicked has to
                    // dismiss it.
                    showProgressDialog(SignatureActivity.this, "Saving...");//Showing Loader
                    onOkButtonClicked(mSignature.getImage());
                }
            }
        });

        btnColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CustomColorPickerDialog.newInstance(SignatureActivity.this, 0, 0, new CustomColorPickerDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(CustomColorPickerDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onOk(CustomColorPickerDialog dialog, int color, int alpha) {
                        // The chosen color is applied to the current view; the alpha value from
                        // the picker is not used.
                        mSignature.setSignColor(color);
                        dialog.dismiss();
                    }
                }).show(getFragmentManager(), "dialog");

            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel leaves through the normal back handling without writing any file.
                onBackPressed();
                Log.v("log_tag", "Panel Canceled");
            }
        });



        if (AppUtility.check_internet(this)) {
            showNativeAd();
        }

    }

    private void showNativeAd() {
        try {
            FrameLayout frameNativeAdContainer = findViewById(R.id.fl_adplaceholder);
            // The container is shown once the ad loads and hidden on a load error. Exceptions
            // thrown while setting it up are only logged, leaving the container as the layout
            // defines it.
            new AdmobAdManager(this).loadNativeAd(this, frameNativeAdContainer, false, new AdEventListener() {
                @Override
                public void onAdLoaded() {
                    frameNativeAdContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadError(String error) {
                    Log.e("errorCode---->", "onLoadError: " + error);
                    frameNativeAdContainer.setVisibility(View.GONE);

                }

                @Override
                public void onAdClosed() {

                }
            }) ;

        } catch (Exception e) {
            Log.e("NativeAdException", "showNativeAd: "+e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Each call creates a new dialog and overwrites pDialog. A failure from show() is logged so
     * that saving still goes ahead.
     */
    public void showProgressDialog(Context context, String message) {
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(message);
        pDialog.setCancelable(false);
        try {
            pDialog.show();

        }catch (Exception exception){
            Log.e("ShareActivity", "Exception:" +exception);
        }
    }

    /**
     * Checking for null and isShowing lets this be called on any path, even when no dialog is up.
     */
    public void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
    /**
     * Every path here ends in finish(). If a cached interstitial is loaded, it is shown behind a
     * one-second progress indicator and the activity finishes when the ad closes. Otherwise a new
     * ad is requested for next time and the activity finishes at once. Any exception also
     * finishes.
     */
    private void loadInterstitial() {
        try {
            final AdmobAdManager admobAdManager = new AdmobAdManager(this);
            if (admobAdManager.getInterstitialAd() != null) {
                if (admobAdManager.getInterstitialAd().isLoaded()) {
                    admobAdManager.showProgress();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            admobAdManager.dismissProgress();
                        }
                    }, 1000);
                    admobAdManager.getInterstitialAd().show();
                    admobAdManager.getInterstitialAd().setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // The next interstitial is requested before finishing so a later
                            // screen can show it.
                            admobAdManager.loadInterstitialAd(SignatureActivity.this);
                            finish();
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            admobAdManager.dismissProgress();
                            finish();
                        }
                    });

                } else {
                    admobAdManager.dismissProgress();
                    admobAdManager.loadInterstitialAd(this);
                    finish();
                }
            } else {
                admobAdManager.dismissProgress();
                admobAdManager.loadInterstitialAd(this);
                finish();
            }
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
    }

    /**
     * Saves the signature as a PNG, then shows an interstitial or finishes.
     *
     * @param bitmap signature bitmap
     */
    public void onOkButtonClicked(Bitmap bitmap) {
        Log.e("FilterActivity", "onOkButtonClicked");
        String imageName;

        // The pattern gives names such as Sign_ followed by date, underscore, then hours, minutes,
        // seconds and milliseconds. Two saves within the same millisecond would get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSS", Locale.getDefault()).format(new Date());
        imageName = "Sign_" + timeStamp;

        // A null result means the output file could not be prepared, which leads to the else
        // branch with a toast.
        File file = AppUtility.getOutputMediaFile(Const.FOLDERS.SIGN_IMAGE_PATH, imageName + ".png");
        if (file != null) {
            FileOutputStream out = null;
            try {

                out = new FileOutputStream(new File(file.getAbsolutePath()));
                // If the bitmap is null or recycled, nothing is compressed, but the opened file
                // still exists and the finally block proceeds as after a normal save.
                if (bitmap != null && !bitmap.isRecycled())
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (FileNotFoundException e) {
                // After a failed open the user is told and the screen stays, drawing kept, for
                // another try.
                dismissProgressDialog();
                Toast.makeText(this, "Signature could not be saved", Toast.LENGTH_SHORT).show();
            } finally {
                try {
                    // Only an opened stream leads on to the ad or finish. After a failed open, out
                    // is null and the activity stays open.
                    if (out != null) {
                        out.close();
                        dismissProgressDialog();
                        // With a connection, the interstitial decides when to finish; without one,
                        // the activity finishes right away.
                        if (AppUtility.check_internet(SignatureActivity.this))
                            loadInterstitial();
                        else {
                            finish();
                        }
                    }
                } catch (IOException e) {
                    // If closing fails, the dialog is removed and the activity stays open without
                    // any message.
                    dismissProgressDialog();
                }
            }

        } else {
            dismissProgressDialog();
            Toast.makeText(this, "Signature could not be saved", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Optional name taken from the "name" intent extra.
     */
    protected String name;
    /**
     * Folder path taken from the "path" intent extra.
     */
    protected String path;

    protected View progressBar;
    MyPreference myPreference;
    /**
     * Most recently created progress dialog, used by dismissProgressDialog.
     */
    ProgressDialog pDialog;
    protected Bitmap bitmap;
    /**
     * The drawing view currently attached to linearLayout, replaced on each clear.
     */
    SignatureView mSignature;
    /**
     * NoteGroup unwrapped from the intent, null when the caller passed none.
     */
    private NoteGroup mNoteGroup;
}
