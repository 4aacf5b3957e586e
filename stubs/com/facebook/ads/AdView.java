/*
 * Stand-in for Facebook Audience Network's AdView (ad services are not rebuilt): a plain stand-in,
 * an empty view that never loads an ad and never touches the network.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
