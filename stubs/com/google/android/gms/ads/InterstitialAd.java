/*
 * Stand-in for the mobile ads SDK's full-screen ad (see MobileAds). A requested ad is ready at
 * once; show() writes one log line saying an interstitial was shown and uses the ad up.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private boolean loaded;

    /**
     * The context is ignored here, unlike the SDK's ad, which uses it.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("InterstitialAd", "interstitial shown for " + adUnitId);
        loaded = false;
    }
}
