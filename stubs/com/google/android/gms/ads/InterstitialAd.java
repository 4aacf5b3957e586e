/*
 * Stand-in for Google Mobile Ads' InterstitialAd (ad services are not rebuilt): a plain stand-in
 * that never loads an ad, so it is never shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
