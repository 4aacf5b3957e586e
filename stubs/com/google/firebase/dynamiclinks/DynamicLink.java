/*
 * Stand-in for Firebase Dynamic Links' DynamicLink and its Builder. The short link is made locally:
 * it sits on the long link's domain and carries the deep link as its "link" parameter, so
 * FirebaseDynamicLinks.getDynamicLink reads the same deep link back from it.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {

        private Uri longLink;

        Builder() {
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        /**
         * Fails when no long link was set, or when it does not sit on an http(s) link domain.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (longLink == null) {
                return Tasks.forException(new IllegalStateException("No long link set"));
            }
            String scheme = longLink.getScheme();
            if (!("https".equals(scheme) || "http".equals(scheme)) || longLink.getAuthority() == null
                    || longLink.getAuthority().isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("No link domain in " + longLink));
            }
            String deepLink = longLink.getQueryParameter("link");
            final Uri shortLink = new Uri.Builder()
                    .scheme(scheme)
                    .encodedAuthority(longLink.getEncodedAuthority())
                    .path("/")
                    .appendQueryParameter("link", deepLink != null ? deepLink : longLink.toString())
                    .build();
            final Uri previewLink = shortLink.buildUpon().appendQueryParameter("d", "1").build();
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }

                @Override
                public Uri getPreviewLink() {
                    return previewLink;
                }
            });
        }
    }
}
