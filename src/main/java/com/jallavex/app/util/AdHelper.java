package com.jallavex.app.util;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jallavex.app.AppSettings;
import com.jallavex.app.R;

/**
 * Loads the banner and interstitial ads, each only when AppSettings enables it; both are on. The ad
 * classes are plain stand-ins in this build: they never load or show an ad, so a slot stays empty.
 */
public class AdHelper {

    private AdHelper() {
    }

    /**
     * Puts the banner into the activity's bottom banner container and loads it.
     */
    public static void loadAd(Activity activity, AdView adView) {
        loadBanner(activity, null, adView);
    }

    /**
     * Puts the banner into the bottom banner container, looked up in the given view first and then
     * in the activity, and loads it. Without a container the banner is not placed.
     */
    public static void loadBanner(Activity activity, View root, AdView adView) {
        if (!AppSettings.isBannerEnabled() || adView == null || adView.getParent() != null) return;
        View container = root != null ? root.findViewById(R.id.bannerLayoutBottom) : null;
        if (container == null) container = activity.findViewById(R.id.bannerLayoutBottom);
        if (container instanceof ViewGroup) {
            ((ViewGroup) container).addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * The load is posted on the activity's handler, which drops it when the activity is destroyed.
     */
    public static void loadFacebookInterstitial(Activity activity, com.facebook.ads.InterstitialAd interstitialAd, Handler handler) {
        if (!AppSettings.isInterstitialEnabled()) return;
        handler.post(interstitialAd::loadAd);
    }

    public static void loadAdMobInterstitial(Activity activity, com.google.android.gms.ads.InterstitialAd interstitialAd, Handler handler) {
        if (!AppSettings.isInterstitialEnabled()) return;
        interstitialAd.setAdUnitId(AppSettings.getInterstitialAdUnitId());
        handler.post(() -> interstitialAd.loadAd(new AdRequest.Builder().build()));
    }
}
