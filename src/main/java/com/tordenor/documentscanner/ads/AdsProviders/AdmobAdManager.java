/*
 * Loads native, interstitial and app-open ads and shows a non-cancelable "Loading Ad..." dialog
 * while a screen waits. A native load reports to the caller's AdEventListener through onAdLoaded
 * or onLoadError. An app-open load's outcome is only logged. The dialog belongs to each instance:
 * showProgress creates it on the constructor's context, and dismissProgress closes the latest one.
 */
package com.tordenor.documentscanner.ads.AdsProviders;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.ads.Events.AdEventListener;

/**
 * AdMob access for the screens. The interstitial is static, so one instance can load it and a
 * later, new instance can show it.
 */
public class AdmobAdManager {

    /**
     * Shared by every instance. It is created once, on the application context rather than the
     * caller's context, and then reused for all later loads.
     */
    private static InterstitialAd interstitialAd;

    /**
     * Used only for the progress dialog. Each load method takes its own Context argument instead.
     */
    private final Context context;
    /**
     * Replaced on each showProgress call, so dismissProgress can only close the most recent
     * dialog.
     */
    private ProgressDialog progressDialog;

    public AdmobAdManager(Context context) {
        this.context = context;
    }

    /** Loads a native ad; the listener hears onAdLoaded or onLoadError(message). */
    public void loadNativeAd(Context context, final FrameLayout container, boolean large, final AdEventListener listener) {
        // The parameter named context hides the field here. The ad unit id comes from a string
        // resource.
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.ANATIVE_ID))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        listener.onAdLoaded();
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("AdsManager", "native onAdFailedToLoad:" + loadAdError.getMessage());
                        listener.onLoadError(loadAdError.getMessage());
                    }
                })
                .build();
        // Each call sends a new request. The result arrives later through the two listeners set
        // above.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public void loadInterstitialAd(Context context) {
        // Created lazily on the first call. Later calls only ask the same object to load again.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context.getApplicationContext());
            interstitialAd.setAdUnitId(context.getString(R.string.AINTERSTITIAL_ID));
        }
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns null until loadInterstitialAd has run at least once, on any instance.
     */
    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void showProgress() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading Ad...");
        // Back cannot close it, so it stays up until dismissProgress is called.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgress() {
        // Does nothing when showProgress was never called or the dialog is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void loadAppOpenAd(Context context, String adUnitId) {
        // Portrait orientation is fixed for every app-open request.
        AppOpenAd.load(context, adUnitId, new AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd appOpenAd) {
                        Log.e("AdsManager", "onAppOpenAdLoaded");
                    }

                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("AdsManager", "onAppOpenAdFailedToLoad:" + loadAdError.getMessage());
                    }
                });
    }
}
