/*
 * Stand-in for Facebook Audience Network's AdSize (ad services are not rebuilt): the two banner
 * sizes this app names.
 */
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();

    private AdSize() {
    }
}
