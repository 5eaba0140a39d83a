/*
 * The app's home screen. It shows a documents list or a signatures list in one fragment container,
 * and it runs a floating camera button. In documents mode the button fans out three capture
 * shortcuts, and in signatures mode it opens signature capture. The `tag` field holds the current
 * mode: switchFragment sets it, switchMenu restyles the bottom menu from it, and onResume and
 * onCameraClicked branch on it. The screen also loads ads, checks for in-app updates, and replaces
 * the back key with a rating dialog that leads either to a feedback email or to the store listing.
 */
package com.tordenor.documentscanner.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.transition.Fade;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.ads.AdsProviders.AdmobAdManager;
import com.tordenor.documentscanner.ads.Events.AdEventListener;
import com.tordenor.documentscanner.db.MyPreference;
import com.tordenor.documentscanner.fragment.noteRvFragment;
import com.tordenor.documentscanner.fragment.signRvFragment;
import com.tordenor.documentscanner.smilerating.SmileyRating;
import com.tordenor.documentscanner.utils.AppUtility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeActivity extends AppCompatActivity {
    /**
     * Current list mode, either "note" or "sign". It starts as "note", so the first onResume after
     * onCreate replaces the documents fragment a second time.
     */
    String tag = "note";
    private FloatingActionButton fabCamera, fab1, fab2, fab3;
    private LinearLayout menu_docs, menu_signature;
    private ImageView icon_docs, icon_signature;
    private TextView lbl_docs, lbl_signature;

    MyPreference myPreference;
    /**
     * One flag covers all three shortcut buttons. showIn sets it to true and showOut sets it to
     * false, so the first of the three showOut calls already clears it.
     */
    boolean isFABOpen = false;
    /**
     * Set by the first "rate" press with a low rating; each new rating dialog starts it false.
     */
    boolean bug = false;
    /**
     * Holds the trimmed feedback text from the most recent feedback send.
     */
    String feedback = "";
    private static final String default_notification_channel_id = "default";
    /**
     * Both fields are set in checkUpdate, which onCreate calls, before onDestroy reads them to
     * unregister the listener.
     */
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this call comes
        // before setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setExitTransition(new Fade(Fade.OUT));
        }
        // The translucent-status flag is cleared and system-bar drawing is enabled so that the
        // white status-bar colour set below takes effect.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        myPreference = new MyPreference(HomeActivity.this);
        myPreference.getLaunchCount(HomeActivity.this);

        // When the "prvcChk" preference is not set, the privacy screen opens on top. Setup of this
        // screen still continues underneath it.
        if (!myPreference.getBoolean(HomeActivity.this, "prvcChk")){
            startActivity(new Intent(HomeActivity.this, PrivacyActivity.class));
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }

        fabCamera = (FloatingActionButton) findViewById(R.id.fabCamera);
        fab1 = (FloatingActionButton) findViewById(R.id.fab_1);
        fab2 = (FloatingActionButton) findViewById(R.id.fab_2);
        fab3 = (FloatingActionButton) findViewById(R.id.fab_3);

        menu_docs = (LinearLayout) findViewById(R.id.menu_docs);
        menu_signature = (LinearLayout) findViewById(R.id.menu_signature);
        icon_docs = (ImageView) findViewById(R.id.ic_docs);
        icon_signature = (ImageView) findViewById(R.id.ic_signature);
        lbl_docs = (TextView) findViewById(R.id.lbl_docs);
        lbl_signature = (TextView) findViewById(R.id.lbl_signature);

        // This call only adds the press effect: a scale to 0.5, 50 ms on press and 125 ms on
        // release. Its click body is empty, and the menu actions come from the listeners set
        // further down.
        PushDownAnim.setPushDownAnimTo(menu_docs, menu_signature)
                .setScale(PushDownAnim.MODE_SCALE, 0.5f)
                .setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });


        // The main button's behaviour depends on the current mode and on permissions; see
        // onCameraClicked.
        fabCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCameraClicked(v);
            }
        });

        // This handler collapses the shortcuts if they are open, then starts the camera in "card"
        // mode. The reveal origin is the main button's horizontal centre at its top edge. For
        // example, a button at screen x=900 with width 168 gives location[0] = 900 + 84 = 984, and
        // y stays as reported.
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFABOpen) {
                    showOut(fab1, 1);
                    showOut(fab2, 2);
                    showOut(fab3, 3);
                }
                final int[] location = new int[2];
                fabCamera.getLocationOnScreen(location);
                location[0] += fabCamera.getWidth() / 2;

                CamActivity.startCameraFromLocation(location,
                        HomeActivity.this,
                        null, "card");
                // Passing zero animations to overridePendingTransition turns off the default
                // transition, so the camera screen's own reveal from `location` is the only
                // animation.
                overridePendingTransition(0, 0);
            }
        });
        // This handler works like the first shortcut, but opens the camera in "single" mode.
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFABOpen) {
                    showOut(fab1, 1);
                    showOut(fab2, 2);
                    showOut(fab3, 3);
                }
                final int[] location = new int[2];
                fabCamera.getLocationOnScreen(location);
                location[0] += fabCamera.getWidth() / 2;

                CamActivity.startCameraFromLocation(location,
                        HomeActivity.this,
                        null, "single");
                overridePendingTransition(0, 0);
            }
        });
        // The third shortcut opens the QR scanner. It passes the same centre point under the
        // scanner's reveal-start key and uses the pull_in/push_back transition instead of a reveal
        // from CamActivity.
        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFABOpen) {
                    showOut(fab1, 1);
                    showOut(fab2, 2);
                    showOut(fab3, 3);
                }
                final int[] location = new int[2];
                fabCamera.getLocationOnScreen(location);
                location[0] += fabCamera.getWidth() / 2;
                Intent intent = new Intent(HomeActivity.this, QRScannerActivity.class);
                intent.putExtra(QRScannerActivity.ARG_REVEAL_START_LOCATION, location);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in, R.anim.push_back);
            }
        });

        // The documents list is the starting view. This call also sets `tag` to "note" and
        // restyles the menu.
        switchFragment(new noteRvFragment(), "note");
        menu_docs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFragment(new noteRvFragment(), "note");
            }
        });

        menu_signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFragment(new signRvFragment(), "sign");
            }
        });

        // The native ad is only requested when a connection is present. Otherwise the placeholder
        // keeps whatever visibility the layout gives it.
        if (AppUtility.check_internet(HomeActivity.this)) {
            showNativeAd();
        }

        checkUpdate();
    }

    /**
     * Fills the ad placeholder with a native ad. The container is shown once the ad loads and
     * hidden on a load error. Any exception during setup is caught and logged, so a failed ad does
     * not stop the screen.
     */
    private void showNativeAd()
    {
        try
        {
            FrameLayout frameNativeAdContainer = findViewById(R.id.fl_adplaceholder);
            AdmobAdManager adsManager = new AdmobAdManager(this);
            adsManager.loadNativeAd(this, frameNativeAdContainer,false,new AdEventListener() {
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
            });
        }
        catch (Exception e)
        {
            Log.e("NativeAdException", "showNativeAd: "+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Restyles the bottom menu for a mode. "note" (case-insensitive) gives the documents item the
     * primary colour, 14 sp text and no icon padding, and the signature item gets black, 12 sp
     * text and 3 px of vertical padding. Any other tag gives the mirror image and sets the
     * handwriting icon on the main button.
     */
    private void switchMenu(String tag) {

        if (tag.equalsIgnoreCase("note")) {

            lbl_docs.setTextColor(getResources().getColor(R.color.colorPrimary));
            lbl_signature.setTextColor(getResources().getColor(R.color.black));
            icon_docs.setColorFilter(getResources().getColor(R.color.colorPrimary));
            icon_signature.setColorFilter(getResources().getColor(R.color.black));
            lbl_docs.setTextSize(14);
            lbl_signature.setTextSize(12);

            icon_docs.setPadding(0,0,0,0);
            icon_signature.setPadding(0,3,0,3);

            fabCamera.setImageResource(R.drawable.camera_capture);

        } else {

            // In signature mode the main button no longer opens the shortcuts, so any open ones
            // are collapsed here.
            if (isFABOpen){
                showOut(fab1, 1);
                showOut(fab2, 2);
                showOut(fab3, 3);
            }

            lbl_docs.setTextColor(getResources().getColor(R.color.black));
            lbl_signature.setTextColor(getResources().getColor(R.color.colorPrimary));
            icon_docs.setColorFilter(getResources().getColor(R.color.black));
            icon_signature.setColorFilter(getResources().getColor(R.color.colorPrimary));
            lbl_docs.setTextSize(12);
            lbl_signature.setTextSize(14);

            icon_docs.setPadding(0,3,0,3);
            icon_signature.setPadding(0,0,0,0);

            fabCamera.setImageResource(R.drawable.icon_handwritting);
        }
    }

    /**
     * Starts a flexible in-app update check. The install listener is registered before the
     * update-info request is sent. When the request succeeds and a flexible update is available,
     * the update flow starts with request code 1001. When the listener later sees DOWNLOADED, it
     * shows a toast and calls completeUpdate to install the update.
     */
    public void checkUpdate(){
        Log.e("checkUpdate", "check");
        appUpdateManager = AppUpdateManagerFactory.create(HomeActivity.this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Unregistered in onDestroy, so a recreated screen leaves no listener holding the old one.
        installStateUpdatedListener = new InstallStateUpdatedListener() {

            @Override
            public void onStateUpdate(InstallState state) {
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    Toast.makeText(getApplicationContext(), "Update downloaded Success", Toast.LENGTH_LONG).show();
                    Log.e("checkUpdate", "update sucess");
                    appUpdateManager.completeUpdate();
                }
            }
        };
        appUpdateManager.registerListener(installStateUpdatedListener);

        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {

                Log.e("checkUpdate", "updateAvailability:" + appUpdateInfo.updateAvailability());
                Log.e("checkUpdate", "AppUpdateType:" + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE));
                Log.e("checkUpdate", "AppUpdateType:" + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE));

                // Both conditions must hold: an update exists and the flexible type is allowed.
                // Otherwise nothing happens, and the IMMEDIATE result is only logged.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

                    //Request the update.

                    try {
                        Log.e("checkUpdate", "update available");

                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.FLEXIBLE, HomeActivity.this, 1001);

                        // This status comes from the info snapshot taken before the flow started,
                        // not from the flow's progress. It only catches a download that had
                        // already finished earlier.
                        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED && appUpdateManager != null) {
                            appUpdateManager.completeUpdate();
                        }
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * Replaces whatever is in the container with the given fragment, labelled with `tag`, and
     * pushes the change onto the back stack. `tag` is stored even when the fragment is null, but
     * in that case neither the container nor the menu changes. commitAllowingStateLoss lets the
     * switch go through even after the state has been saved, though the change may not survive a
     * restore.
     */
    public void switchFragment(Fragment fragment, String tag) {
        this.tag = tag;
        if (fragment == null) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment, this.tag);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        }
        switchMenu(tag);
    }

    /**
     * Every resume builds a new fragment for the current mode, so the visible list is rebuilt from
     * scratch. Only one of the two tag checks can match.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (tag.equalsIgnoreCase("note")) {
            switchFragment(new noteRvFragment(), "note");
        }

        if (tag.equalsIgnoreCase("sign")) {
            switchFragment(new signRvFragment(), "sign");
        }
        // The "from_splash" flag is cleared right away, so this branch runs once per time the flag
        // is set. An interstitial is preloaded and shown 3000 ms later. Every other resume loads
        // an app-open ad instead.
        if (myPreference.getBoolean(HomeActivity.this, "from_splash")) {
            Log.e("AdsManager", "from_splash true");
            myPreference.setBoolean(HomeActivity.this, "from_splash", false);

            AdmobAdManager adsManager = new AdmobAdManager(this);
            adsManager.loadInterstitialAd(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadInterstitial();
                }
            }, 3000);
        }
        else
        {
            Log.e("AdsManager", "from_splash false");
            AdmobAdManager admobAppOpenAdManager = new AdmobAdManager(this);
            admobAppOpenAdManager.loadAppOpenAd(this,getString(R.string.APPOPEN_ID));
        }
    }

    /**
     * Removes the listener registered in checkUpdate so the update manager no longer calls back
     * into a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        appUpdateManager.unregisterListener(installStateUpdatedListener);
        super.onDestroy();
    }

    /**
     * Shows an interstitial only if one is already loaded. In that case a progress indicator
     * appears, is dismissed 1000 ms later, and the ad is shown. A null or unloaded ad only
     * triggers a new load, and nothing is retried afterwards, so no ad appears on this call.
     */
    private void loadInterstitial() {
        Log.e("AdsManager", "loadInterstitial()");
        try {
            AdmobAdManager adsManager = new AdmobAdManager(this);
            if (adsManager.getInterstitialAd() != null) {
                if (adsManager.getInterstitialAd().isLoaded()) {

                    adsManager.showProgress();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adsManager.dismissProgress();
                        }
                    }, 1000);

                    adsManager.getInterstitialAd().show();
                    // After the ad closes, the next one starts loading. A load failure dismisses
                    // the progress indicator in case it is still showing.
                    adsManager.getInterstitialAd().setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            adsManager.loadInterstitialAd(HomeActivity.this);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            Log.e("AdsManager", "LoadAdError:" + loadAdError.getMessage());
                            adsManager.dismissProgress();
                        }
                    });
                } else {
                    Log.e("AdsManager", "getInterstitialAd.isLoaded false");
                    adsManager.dismissProgress();
                    adsManager.loadInterstitialAd(this);
                }
            } else {
                Log.e("AdsManager", "getInterstitialAd null");
                adsManager.dismissProgress();
                adsManager.loadInterstitialAd(this);
            }

        } catch (Exception e) {
            Log.e("AdsManager", "Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * checkPermission asks for any missing permission and returns false. When that happens this
     * tap does nothing, and the user has to tap again after granting. With all permissions
     * granted, "note" mode toggles the three shortcuts and "sign" mode opens signature capture
     * from the button's centre.
     */
    public void onCameraClicked(View fab) {
        if (checkPermission()) {

            if (tag.equalsIgnoreCase("note")) {
                if (isFABOpen) {
                    showOut(fab1, 1);
                    showOut(fab2, 2);
                    showOut(fab3, 3);
                } else {
                    showIn(fab1, 1);
                    showIn(fab2, 2);
                    showIn(fab3, 3);
                }
            }
            if (tag.equalsIgnoreCase("sign")) {
                final int[] location = new int[2];
                fab.getLocationOnScreen(location);
                location[0] += fab.getWidth() / 2;

                SignatureActivity.startSignatureFromLocation(location,
                        HomeActivity.this,
                        null);
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Fades a shortcut in over 200 ms. It starts one view-height below its resting place and moves
     * up into it. `f` picks the sideways start: 1 starts one width to the right, 3 starts one
     * width to the left, and 2 (or any other value) starts straight below. For example, with a
     * width of 140, fab1 slides in from +140 and fab3 from -140.
     */
    public void showIn(View view, int f) {
        isFABOpen = true;
        float originX = 0;

        if (f == 2) {
            originX = 0;
        } else if (f == 3) {
            originX = -view.getWidth();
        } else if (f == 1) {
            originX = view.getWidth();
        }
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setTranslationY(view.getHeight());
        view.setTranslationX(originX);
        view.animate()
                .setDuration(200)
                .translationY(0)
                .translationX(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        super.onAnimationEnd(animation);
                    }
                })
                .alpha(1f)
                .start();
    }

    /**
     * The reverse of showIn. The shortcut snaps to its resting place at full opacity, then moves
     * one height down and sideways by the same offsets (1 to the right, 3 to the left) while
     * fading out. It becomes GONE when the animation ends, so it takes no space or taps while
     * closed.
     */
    public void showOut(View view, int f) {
        isFABOpen = false;
        float originX = 0;

        if (f == 2) {
            originX = 0;
        } else if (f == 1) {
            originX = view.getWidth();
        } else if (f == 3) {
            originX = -view.getWidth();
        }

        // The view is made visible again, so calling this on a shortcut that is already hidden
        // still plays the exit animation.
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
        view.setTranslationY(0);
        view.setTranslationX(0);
        view.animate()
                .setDuration(200)
                .translationY(view.getHeight())
                .translationX(originX)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                        super.onAnimationEnd(animation);
                    }
                })
                .alpha(0f)
                .start();
    }

    /**
     * Counts which of read storage, write storage and camera are not granted, and requests only
     * those, with request code 108. For example, with camera granted and both storage permissions
     * denied, two are requested. The grant result arrives asynchronously, so whenever anything is
     * requested this returns false without waiting for the answer.
     */
    public boolean checkPermission() {
        int result = 0;
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            result++;
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            result++;
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            result++;
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (!(result == 0)) {
            ActivityCompat.requestPermissions(HomeActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 108);
            return false;
        }
        return true;
    }

    public static final String NOTIFICATION_CHANNEL_ID = "10001";

    /**
     * super is not called, so the back key never closes the screen or pops the fragment back
     * stack. Leaving always goes through the rating dialog.
     */
    @Override
    public void onBackPressed() {
        showRateDialog(true);
    }

    /**
     * When exitOnLater is true, "later" closes every activity in this task instead of only dismissing the
     * dialog.
     */
    private void showRateDialog(boolean exitOnLater) {
        // Clears any feedback step left over from an earlier dialog, so every new dialog starts at
        // the rating step.
        bug = false;

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_say_thanks, null);

        final AlertDialog mAlertDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(true)
                .create();
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(true);
        // A transparent window background lets the dialog layout's own shape and corners show
        // instead of the default frame.
        mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView rateNowButton = (TextView) dialogView.findViewById(R.id.btn_rate_now);
        TextView laterButton = (TextView) dialogView.findViewById(R.id.btn_later);

        SmileyRating ratingView = dialogView.findViewById(R.id.ratingView);
        LinearLayout lay_feedback = dialogView.findViewById(R.id.lay_feedback);
        EditText txtfeedback = dialogView.findViewById(R.id.txtfeedback);

        // Choosing 1–3 only reveals the feedback box. Choosing 4–5 hides it and clears `bug`, so
        // changing to a high rating between two presses sends the user to the store instead of
        // sending feedback.
        ratingView.setSmileySelectedListener(new SmileyRating.OnSmileySelectedListener() {
            @Override
            public void onSmileySelected(SmileyRating.Type type) {
                if (type.getRating() >= 1 && type.getRating() < 4) {
                    lay_feedback.setVisibility(View.VISIBLE);
                } else if (type.getRating() >= 4 && type.getRating() <= 5) {
                    bug = false;
                    lay_feedback.setVisibility(View.GONE);
                }
            }
        });

        // The rate button works in two steps. The first press with a rating of 1–3 sets `bug`,
        // focuses the feedback field and opens the keyboard. The next press sends the feedback
        // email with the current text, which may be empty, and dismisses the dialog. A rating of
        // 4–5, or any value above 5, opens the store, and a rating below 1 shows a snackbar. For
        // example, rating 2 plus a second press calls reportBug with 2.0.
        rateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bug) {
                    feedback = txtfeedback.getText().toString().trim();
                    reportBug(HomeActivity.this, "Feedback/Suggestion", feedback, ratingView.getSelectedSmiley().getRating());
                    bug = false;
                    mAlertDialog.dismiss();
                } else {
                    if (ratingView.getSelectedSmiley().getRating() >= 1 && ratingView.getSelectedSmiley().getRating() < 4) {
                        bug = true;
                        lay_feedback.setVisibility(View.VISIBLE);
                        txtfeedback.requestFocus();

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(txtfeedback, InputMethodManager.SHOW_IMPLICIT);
                    } else if (ratingView.getSelectedSmiley().getRating() >= 4 && ratingView.getSelectedSmiley().getRating() <= 5) {
                        bug = false;
                        showRate(HomeActivity.this);
                        mAlertDialog.dismiss();
                    } else if (ratingView.getSelectedSmiley().getRating() < 1) {
                        Snackbar.make(dialogView, getString(R.string.rate_app_zero_star_error), Snackbar.LENGTH_SHORT).show();
                    } else {
                        bug = false;
                        showRate(HomeActivity.this);
                        mAlertDialog.dismiss();
                    }
                }
            }
        });

        // When the dialog came from the back key, "later" closes every activity in the task before
        // the dialog is dismissed.
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitOnLater) {
                    finishAffinity();
                }
                mAlertDialog.dismiss();

            }
        });

        mAlertDialog.show();

    }

    /**
     * Builds a support email with the user's message, the rating, app version, manufacturer and
     * model, API level, release string and network country name. It opens a chooser for a mailto
     * intent. The country name stays empty when there is no telephony service or the lookup
     * throws.
     */
    public static void reportBug(Context context, String key, String message, float rating) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String versionName = packageInfo.versionName;
        String deviceInfo = Build.MANUFACTURER + " " + Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;
        int softwareInfo = Build.VERSION.SDK_INT;

        String country = "";
        try {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkCountryISO = "";
            if (tManager != null)
                networkCountryISO = tManager.getNetworkCountryIso();

            country = new Locale("", networkCountryISO).getDisplayCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, Boolean> checkData = new HashMap<String, Boolean>();

        String printResult = "";
        // checkData is created empty just above, so this loop adds nothing and printResult stays
        // empty.
        for (Map.Entry mapElement : checkData.entrySet()) {
            if (((String) mapElement.getKey()).trim().length() > 0) {
                printResult += (String) mapElement.getKey() + " : " + (((Boolean) mapElement.getValue()).booleanValue() ? "YES" : "NO") + "\n";
            }
        }

        // The body uses CRLF line breaks. Example: a message "crash" with rating 2 starts with
        // "Your message: crash", then a blank line, then "Rating :2.0".
        final String body = "Your message: " + message +
                "\r\n\r\nRating :" + rating +
                "\r\n" +
                "Device Information - " + context.getResources().getString(R.string.app_name) +
                "\r\nVersion : " + versionName +
                "\r\nDevice Name : " + deviceInfo +
                "\r\nAndroid API : " + softwareInfo +
                "\r\nAndroid Version : " + androidVersion +
                "\r\nCountry : " + country;

        String email = context.getResources().getString(R.string.email);
        // The subject is the key, a space and the app name, for example "Feedback/Suggestion"
        // followed by the app's name.
        final String subject = key + " " + context.getResources().getString(R.string.app_name);

        // Uri.encode percent-encodes the spaces, line breaks and other reserved characters in the
        // subject and body, so they survive as mailto query values. The cc parameter is left
        // empty.
        final String uriString = "mailto:" + email + "?cc=" + "" + "&subject=" + Uri.encode(subject)
                + "&body=" + Uri.encode(body);
        // If no app can take the chooser's intent, the exception is swallowed and the feedback is
        // dropped without any notice.
        try {
            context.startActivity(Intent.createChooser(new Intent(
                            Intent.ACTION_SENDTO, Uri.parse(uriString)),
                    context.getString(R.string.email_choose_from_client)));
        } catch (ActivityNotFoundException except) {
        }
    }

    /**
     * Opens the app's store page through a market: URI. If no app handles that URI, it falls back
     * to the https store page. It then closes every activity in the task, so rating always ends
     * the app. Only the first start is guarded, so a failure of the fallback is not caught here.
     */
    public void showRate(Context context) {
        try {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="
                            + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + context.getPackageName())));
        }
        HomeActivity.this.finishAffinity();
    }

}
