/*
 * Stand-in for Google Mobile Ads' AdView (ad services are not rebuilt): a plain stand-in, an empty
 * view that never loads an ad and never touches the network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
