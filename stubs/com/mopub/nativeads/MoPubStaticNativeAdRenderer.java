/*
 * Stand-in for MoPub's MoPubStaticNativeAdRenderer (ad services are not rebuilt): a plain stand-in
 * that renders nothing.
 */
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
