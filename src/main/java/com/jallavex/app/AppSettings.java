package com.jallavex.app;

import android.os.Looper;
import android.text.TextUtils;

import com.jallavex.app.db.ContentRepository;
import com.jallavex.app.db.entity.FeedLink;

import java.util.List;

/**
 * Static settings of this build. Ads are on, through the plain ad stand-ins, which never load or
 * show an ad; deep links and the servers are the stand-ins on this machine.
 */
public class AppSettings {

    private static String baseUrl = "http://localhost:8089/blog/";

    /**
     * The database holds no settings table. The one value it informs is the base URL of the posts
     * site: the site URL of the first feed that is a JSON posts API. Everything else stays as it
     * is. Room refuses queries on the main thread, so a call from there keeps the values too.
     */
    public static void loadSettings(ContentRepository repository) {
        if (Looper.myLooper() == Looper.getMainLooper()) return;
        List<FeedLink> feeds = repository.getAllFeeds();
        if (feeds == null) return;
        for (FeedLink feed : feeds) {
            String siteUrl = feed.getSiteUrl();
            if (usesPostsApi(feed.getFeedUrl()) && !TextUtils.isEmpty(siteUrl)) {
                baseUrl = siteUrl.endsWith("/") ? siteUrl : siteUrl + "/";
                return;
            }
        }
    }

    /**
     * Base URL of the posts site, ending in "/"; a post without a url links to base + "?p=id".
     */
    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * True when the feed is the JSON posts API (FeedParser), false for RSS/Atom (FeedParser2).
     */
    public static boolean usesPostsApi(String feedUrl) {
        return feedUrl != null && feedUrl.toLowerCase().contains("json");
    }

    /**
     * True: background sync runs as android-job's SyncJob; false: as FeedPeriodicSyncWorker.
     */
    public static boolean useSyncJob() {
        return true;
    }

    public static String getYoutubeApiBaseUrl() {
        return "http://localhost:8090/youtube/v3/";
    }

    public static String getYoutubeApiKey() {
        return "local-youtube-key";
    }

    public static String getDefaultTitle() {
        return "Articles";
    }

    public static boolean isSingleLayoutEnabled() {
        return false;
    }

    public static boolean isRestoreScrollPositionEnabled() {
        return true;
    }

    public static boolean isServerSearchEnabled() {
        return false;
    }

    public static boolean isTagSearchEnabled() {
        return false;
    }

    public static boolean isDeepLinkEnabled() {
        return true;
    }

    /**
     * The domain of the app's dynamic links (the Firebase Dynamic Links stand-in builds them
     * locally); DeepLinkActivity's intent filter names the same host.
     */
    public static String getDynamicLinkDomain() {
        return "jallavex.page.link";
    }

    // Social pages of the app, opened from the detail screens.

    public static String getGoogleUrl() {
        return "https://www.google.com/search?q=jallavex";
    }

    public static String getInstagramUrl() {
        return "https://www.instagram.com/jallavex/";
    }

    public static String getTwitterUrl() {
        return "https://twitter.com/jallavex";
    }

    public static String getYoutubeUrl() {
        return "https://www.youtube.com/channel/UCjallavex";
    }

    // Ads: AdMob banner and interstitial, MoPub native ads in the article lists.

    public static boolean isBannerEnabled() {
        return true;
    }

    public static boolean isFacebookBanner() {
        return false;
    }

    public static String getFacebookBannerPlacementId() {
        return "";
    }

    public static boolean isInterstitialEnabled() {
        return true;
    }

    public static boolean isInterstitialOnBackEnabled() {
        return true;
    }

    public static String getInterstitialAdUnitId() {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    /**
     * True: the interstitial comes from Facebook, false: from AdMob.
     */
    public static boolean isFacebookInterstitial() {
        return false;
    }

    public static boolean isNativeAdsEnabled() {
        return true;
    }

    public static String getNativeAdUnitId() {
        return "00000000000000000000000000000000";
    }

    public static boolean isMoPubAdsEnabled() {
        return true;
    }

    public static boolean isAdRateLimited() {
        return true;
    }

    public static long getAdIntervalMinutes() {
        return 5;
    }
}
