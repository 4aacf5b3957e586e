/*
 * Stand-in for the YouTube Android Player API's YouTubeIntents, which no registry here serves: a
 * small working replacement with only the members this app calls. Each intent views the YouTube
 * web URL and is aimed at the YouTube app when it is installed.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class YouTubeIntents {

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private YouTubeIntents() {
    }

    public static Intent createChannelIntent(Context context, String channelId) {
        return createViewIntent(context, Uri.parse("https://www.youtube.com/channel/").buildUpon()
                .appendPath(channelId).build());
    }

    public static Intent createOpenPlaylistIntent(Context context, String playlistId) {
        return createViewIntent(context, Uri.parse("https://www.youtube.com/playlist").buildUpon()
                .appendQueryParameter("list", playlistId).build());
    }

    public static Intent createPlayVideoIntent(Context context, String videoId) {
        return createViewIntent(context, Uri.parse("https://www.youtube.com/watch").buildUpon()
                .appendQueryParameter("v", videoId).build());
    }

    private static Intent createViewIntent(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
            intent.setPackage(YOUTUBE_PACKAGE);
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed: any app that views the URL may take it.
        }
        return intent;
    }
}
