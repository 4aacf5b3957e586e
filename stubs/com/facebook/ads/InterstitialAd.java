/*
 * Stand-in for Facebook Audience Network's InterstitialAd (ad services are not rebuilt): a plain
 * stand-in that never loads an ad, so it is never shown.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
