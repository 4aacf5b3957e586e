/*
 * Stand-in for MoPub's RequestParameters (ad services are not rebuilt): a plain stand-in that
 * carries nothing, since no ad is ever requested.
 */
package com.mopub.nativeads;

import android.location.Location;

import java.util.EnumSet;

public class RequestParameters {

    public enum NativeAdAsset {
        TITLE, TEXT, ICON_IMAGE, MAIN_IMAGE, CALL_TO_ACTION_TEXT
    }

    private RequestParameters() {
    }

    public static class Builder {

        public Builder location(Location location) {
            return this;
        }

        public Builder keywords(String keywords) {
            return this;
        }

        public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
