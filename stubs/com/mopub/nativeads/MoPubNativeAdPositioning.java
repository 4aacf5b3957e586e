/*
 * Stand-in for MoPub's MoPubNativeAdPositioning (ad services are not rebuilt): the server
 * positioning type MoPubRecyclerAdapter takes; it asks no server.
 */
package com.mopub.nativeads;

public class MoPubNativeAdPositioning {

    private MoPubNativeAdPositioning() {
    }

    public static class MoPubServerPositioning {
    }
}
