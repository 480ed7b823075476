/*
 * Loads and shows the app's ads: one interstitial and one bottom banner. The constructor builds ad
 * requests that carry the test device ids from resources, starts both loads, and reloads the
 * interstitial each time it is closed so a later showAD call can find one ready. The context must
 * be an Activity whose content view already holds the banner, since it is cast and searched at
 * once.
 */
package com.misatra.fingerrun;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GAdv {
    private static String TAG = "GAdv";
    private Context myActivity;
    Activity activity;
    public InterstitialAd interstitial;
    public GAdv(Context ctx) {
        myActivity = ctx;
        activity=(Activity)ctx;

        interstitial = new InterstitialAd(myActivity);
        interstitial.setAdUnitId(myActivity.getString(R.string.adv_inter));

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        //  Test devices from resources
        String[] testers = myActivity.getResources().getStringArray(R.array.devices_id);
        for(int i=0; i<testers.length; i++){
            adRequestBuilder.addTestDevice(testers[i]);
        }

        final AdRequest adRequest = adRequestBuilder.build();
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The same built request is reused for every reload after a close.
                interstitial.loadAd(adRequest);
            }
            @Override
            public void onAdLoaded() {
            }
        });


        interstitial.loadAd(adRequest);


        AdView adView = activity.findViewById(R.id.adv_bottom);
        AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();

        //  Test devices from resources
        for(int i=0; i<testers.length; i++){
            adRequestBannerBuilder.addTestDevice(testers[i]);
        }

        adView.loadAd(adRequestBannerBuilder.build());
    }


    /**
     * With delay 0 the ad shows at once. Otherwise the loaded check runs only when the posted
     * Runnable fires, so an ad that finishes loading during the wait still shows. If none is
     * loaded, nothing happens and no retry is queued.
     */
    public void showAD(int delay) {
        if( delay == 0 ) {
            if( interstitial!=null && interstitial.isLoaded() ) interstitial.show();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if( interstitial!=null && interstitial.isLoaded() )  interstitial.show();
                }
            }, delay);
        }
    }

}
