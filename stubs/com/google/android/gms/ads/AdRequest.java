/*
 * Stand-in for Google Mobile Ads' AdRequest (ad services are not rebuilt): a plain stand-in that
 * carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
