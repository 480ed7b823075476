// A plain stand-in for the ads library (com.google.android.gms.ads): no ad network is reached.
package com.google.android.gms.ads;

/**
 * Only two callbacks exist here; the library's listener also has callbacks for load failure,
 * opening and clicks.
 */
public class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
