// Stands in for com.google.android.gms.ads.formats.UnifiedNativeAd (play-services-ads 19.x); the stand-in
// never creates one.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
