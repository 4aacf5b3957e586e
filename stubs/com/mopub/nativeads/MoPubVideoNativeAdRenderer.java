/*
 * Stand-in for MoPub's MoPubVideoNativeAdRenderer (ad services are not rebuilt): a plain stand-in
 * that renders nothing.
 */
package com.mopub.nativeads;

public class MoPubVideoNativeAdRenderer implements MoPubAdRenderer {

    public MoPubVideoNativeAdRenderer(MediaViewBinder mediaViewBinder) {
    }
}
