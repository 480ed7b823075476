// A plain stand-in for the ads library (com.google.android.gms.ads): no ad network is reached.
// loadAd is ready at once, and show() logs the ad and closes it as if the person did.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the ad loaded at once and calls onAdLoaded synchronously inside loadAd. The library
     * loads over the network and calls back later, with onAdFailedToLoad on failure.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        Log.i(AdRequest.TAG, "interstitial " + adUnitId + " loaded for test devices " + request.testDevices);
        listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Logs and calls onAdClosed at once, with no ad screen. The library shows a full-screen ad and
     * calls onAdClosed only when the person dismisses it.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.i(AdRequest.TAG, "interstitial " + adUnitId + " shown");
        listener.onAdClosed();
    }
}
