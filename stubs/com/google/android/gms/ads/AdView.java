// A plain stand-in for the ads library (com.google.android.gms.ads): no ad network is reached,
// and the banner shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only logs the test-device list. The library's loadAd fetches and shows a banner and reports
     * through an AdListener, which this stub has no setter for.
     */
    public void loadAd(AdRequest request) {
        Log.i(AdRequest.TAG, "banner loaded for test devices " + request.testDevices);
    }
}
