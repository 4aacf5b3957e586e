/*
 * Stand-in for MoPub's MoPubAdRenderer (ad services are not rebuilt): the common type of the
 * renderers MoPubRecyclerAdapter takes. Nothing is rendered.
 */
package com.mopub.nativeads;

public interface MoPubAdRenderer {
}
