package com.jallavex.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jallavex.app.core.theme.AppTheme;

/**
 * Static helpers on the default SharedPreferences. The keys a user sets are the ones of
 * res/xml/preferences.xml, and the defaults here agree with the defaults there. Values kept per
 * category, channel or playlist carry its id at the end of the key.
 */
public class PreferenceUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void registerPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The preferences keep listeners weakly, so the caller holds the listener in a field.
        prefs(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs(context).unregisterOnSharedPreferenceChangeListener(listener);
    }

    // Settings screen (preferences.xml)

    /**
     * "SYNC_DISABLE", "WIFI_ONLY" or "ANY_NETWORK"; never null.
     */
    public static String getSyncPolicy(Context context) {
        return prefs(context).getString("synchronization", "ANY_NETWORK");
    }

    public static boolean isSyncEnabled(Context context) {
        return !"SYNC_DISABLE".equals(getSyncPolicy(context));
    }

    /**
     * Minutes between background syncs, as a numeric string.
     */
    public static String getSyncInterval(Context context) {
        return prefs(context).getString("sync_interval_minutes", "60");
    }

    /**
     * Number of articles kept after a sync, as a numeric string.
     */
    public static String getKeepCount(Context context) {
        return prefs(context).getString("items_storage_limit", "200");
    }

    /**
     * Index into pref_font_size_titles, as a numeric string.
     */
    public static String getFontSize(Context context) {
        return prefs(context).getString("entry_detail_font_size", "1");
    }

    public static void setFontSize(Context context, String fontSize) {
        prefs(context).edit().putString("entry_detail_font_size", fontSize).apply();
    }

    /**
     * Index into pref_youtube_player_modes_entries, as a numeric string: "0" YouTube app, "1"
     * browser.
     */
    public static String getPlayerMode(Context context) {
        return prefs(context).getString("youtube_player_options", "0");
    }

    public static void setPlayerMode(Context context, String playerMode) {
        prefs(context).edit().putString("youtube_player_options", playerMode).apply();
    }

    /**
     * Whether a background sync hands its new articles on to EntrySyncSender.
     */
    public static boolean isNotifyNewEntries(Context context) {
        return prefs(context).getBoolean("notify_new_entries", true);
    }

    /**
     * "all_entries", or "unread_entries" for the unread and recently read ones.
     */
    public static String getEntriesMode(Context context) {
        return prefs(context).getString("entries_mode", "all_entries");
    }

    public static boolean isOldestFirst(Context context) {
        return prefs(context).getBoolean("oldest_first", false);
    }

    public static boolean isShowImages(Context context) {
        return prefs(context).getBoolean("show_images", true);
    }

    public static boolean isErrorImageEnabled(Context context) {
        return prefs(context).getBoolean("error_image", true);
    }

    public static boolean isCompactMediaLayout(Context context) {
        return prefs(context).getBoolean("compact_media_layout", false);
    }

    public static boolean isVolumeKeyNavigation(Context context) {
        return prefs(context).getBoolean("volume_key_navigation", false);
    }

    public static boolean isAutoRefreshEnabled(Context context) {
        return prefs(context).getBoolean("auto_refresh", true);
    }

    // Theme

    public static void saveTheme(Context context, AppTheme theme) {
        prefs(context).edit().putString("app_theme", theme.name()).apply();
    }

    public static String getThemeName(Context context) {
        return prefs(context).getString("app_theme", AppTheme.values()[0].name());
    }

    // Launch state

    public static void setSelectedNavItem(Context context, int navItemId) {
        prefs(context).edit().putInt("selected_nav_item", navItemId).apply();
    }

    /**
     * A new launch also forgets which lists were refreshed in the previous one, so each launch
     * auto-refreshes again (see isFeedRefreshed).
     */
    public static void setAppLaunched(Context context, boolean launched) {
        SharedPreferences.Editor editor = prefs(context).edit().putBoolean("app_launched", launched);
        if (launched) {
            for (String key : prefs(context).getAll().keySet()) {
                if (key.startsWith("feed_refreshed_")) editor.remove(key);
            }
        }
        editor.apply();
    }

    public static void setRefreshNeeded(Context context, boolean refreshNeeded) {
        prefs(context).edit().putBoolean("refresh_needed", refreshNeeded).apply();
    }

    /**
     * Writes a new value on each toolbar click, so listeners of "toolbar_clicked" (the article
     * list scrolls to the top) hear every click.
     */
    public static void setToolbarClicked(Context context) {
        prefs(context).edit().putLong("toolbar_clicked", System.currentTimeMillis()).apply();
    }

    public static void setSearchQuery(Context context, String query) {
        prefs(context).edit().putString("search_query", query).apply();
    }

    public static void setSearchActive(Context context, boolean active) {
        prefs(context).edit().putBoolean("search_active", active).apply();
    }

    // Per category (article lists)

    public static void setCategoryVisible(Context context, int categoryId, boolean visible) {
        prefs(context).edit().putBoolean("category_visible_" + categoryId, visible).apply();
    }

    public static void setCategoryCount(Context context, int categoryId, int count) {
        prefs(context).edit().putInt("category_count_" + categoryId, count).apply();
    }

    /**
     * Whether the list was refreshed since this launch began.
     */
    public static boolean isFeedRefreshed(Context context, int categoryId) {
        return prefs(context).getBoolean("feed_refreshed_" + categoryId, false);
    }

    public static void setFeedRefreshed(Context context, int categoryId, boolean refreshed) {
        prefs(context).edit().putBoolean("feed_refreshed_" + categoryId, refreshed).apply();
    }

    /**
     * The pager position last read in the list, for the list to scroll back to.
     */
    public static int getLastReadPosition(Context context, int listId) {
        return prefs(context).getInt("last_read_position_" + listId, 0);
    }

    public static void setLastReadPosition(Context context, int listId, int position) {
        prefs(context).edit().putInt("last_read_position_" + listId, position).apply();
    }

    // Per YouTube channel or playlist (type id)

    /**
     * Next-page token of the type's video sync; "" when the first page is still to load.
     */
    public static String getTypeSyncToken(Context context, int typeId) {
        return prefs(context).getString("type_sync_token_" + typeId, "");
    }

    public static void setPageToken(Context context, int typeId, String token) {
        prefs(context).edit().putString("type_sync_token_" + typeId, token).apply();
    }

    public static boolean isTypeSyncing(Context context, int typeId) {
        return prefs(context).getBoolean("type_syncing_" + typeId, false);
    }

    public static void setTypeSyncing(Context context, int typeId, boolean syncing) {
        prefs(context).edit().putBoolean("type_syncing_" + typeId, syncing).apply();
    }

    /**
     * A channel is enabled for syncing while no sync of it is under way: the launch re-enables
     * every channel, so a sync that a closed app left unfinished does not block its list.
     */
    public static void setChannelEnabled(Context context, int typeId, boolean enabled) {
        setTypeSyncing(context, typeId, !enabled);
    }

    public static void setChannelCount(Context context, int typeId, int count) {
        prefs(context).edit().putInt("channel_count_" + typeId, count).apply();
    }

    public static int getScrollPosition(Context context, int typeId) {
        return prefs(context).getInt("scroll_position_" + typeId, 0);
    }

    public static void saveScrollPosition(Context context, int typeId, int position) {
        prefs(context).edit().putInt("scroll_position_" + typeId, position).apply();
    }

    // YouTube

    /**
     * Set by LegalDocsFragment when the terms are accepted.
     */
    public static boolean isPolicyAccepted(Context context) {
        return prefs(context).getBoolean("youtube_terms_and_privacy", false);
    }

    public static boolean hasSyncedTypes(Context context) {
        return prefs(context).getBoolean("youtube_types_synced", false);
    }

    public static void setTypesSynced(Context context, boolean synced) {
        prefs(context).edit().putBoolean("youtube_types_synced", synced).apply();
    }

    /**
     * Next-page token of the YouTube search; "" when the first page is still to load.
     */
    public static String getSearchSyncToken(Context context) {
        return prefs(context).getString("youtube_search_token", "");
    }

    public static void setSearchSyncToken(Context context, String token) {
        prefs(context).edit().putString("youtube_search_token", token).apply();
    }

    public static boolean isSearchSyncing(Context context) {
        return prefs(context).getBoolean("youtube_search_syncing", false);
    }

    public static void setSearchSyncing(Context context, boolean syncing) {
        prefs(context).edit().putBoolean("youtube_search_syncing", syncing).apply();
    }

    /**
     * Video quality, as a numeric string.
     */
    public static String getVideoQuality(Context context) {
        return prefs(context).getString("youtube_video_quality", "0");
    }

    // Rate prompt and ads

    public static boolean isRatePromptSuppressed(Context context) {
        return prefs(context).getBoolean("rate_prompt_dismissed", false);
    }

    public static void setRatePromptDismissed(Context context, boolean dismissed) {
        prefs(context).edit().putBoolean("rate_prompt_dismissed", dismissed).apply();
    }

    public static long getLaunchCount(Context context) {
        return prefs(context).getLong("launch_count", 0);
    }

    public static void setLaunchCount(Context context, long launchCount) {
        prefs(context).edit().putLong("launch_count", launchCount).apply();
    }

    /**
     * 0 until the first launch is recorded.
     */
    public static long getFirstLaunchTime(Context context) {
        return prefs(context).getLong("first_launch_time", 0);
    }

    public static void setFirstLaunchTime(Context context, long time) {
        prefs(context).edit().putLong("first_launch_time", time).apply();
    }

    /**
     * Time of the last interstitial shown, 0 = never.
     */
    public static long getLastAdTime(Context context) {
        return prefs(context).getLong("last_ad_time", 0);
    }
}
