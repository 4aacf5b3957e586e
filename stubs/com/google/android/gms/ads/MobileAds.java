/*
 * Stand-in for Google Mobile Ads' MobileAds (ad services are not rebuilt): a plain stand-in that
 * lets the app's code run; it never loads an ad and never touches the network.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
