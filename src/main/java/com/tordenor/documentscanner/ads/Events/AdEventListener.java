/*
 * Callbacks for an ad closing, finishing loading, or failing with an error text.
 */
package com.tordenor.documentscanner.ads.Events;

public interface AdEventListener {

    void onAdClosed();

    void onAdLoaded();

    void onLoadError(String error);

}
