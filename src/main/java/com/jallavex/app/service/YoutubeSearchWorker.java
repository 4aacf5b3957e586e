/*
 * Runs a YouTube search off the main thread. enqueue keeps a single search job under one unique
 * name. doWork builds the search URL, adds the stored page token only for follow-up pages, fetches
 * and reads the page through YoutubeTypeSyncWorker, stores the results, then saves the page's next
 * token. The finally block clears the syncing flag whatever the outcome.
 */
package com.jallavex.app.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jallavex.app.MyApplication;
import com.jallavex.app.db.entity.FeedItem2;
import com.jallavex.app.db.entity.YoutubeSearch;
import com.jallavex.app.util.HttpClientFactory;
import com.jallavex.app.util.PreferenceUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Stores one page of 20 YouTube search results per run in youtube_search. The next page token is
 * PreferenceUtils' search token, and the search's syncing flag is cleared when the run ends; a
 * failed run leaves the results and token as they were.
 */
public class YoutubeSearchWorker extends Worker {

    private static final String TAG = "tag_youtube_search_work";
    private static final String KEY_QUERY = "query";
    private static final String KEY_FIRST_PAGE = "firstPage";

    public YoutubeSearchWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Always enqueues a first-page run, which ignores any stored token.
     */
    public static void enqueueSearchIfEmpty(String query) {
        enqueue(query, true);
    }

    /**
     * The next page, from the stored search token.
     */
    public static void enqueueSearch(String query) {
        // If the stored token is empty, this fetches the first page again, because doWork adds no
        // pageToken.
        enqueue(query, false);
    }

    private static void enqueue(String query, boolean firstPage) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(YoutubeSearchWorker.class)
                .setInputData(new Data.Builder().putString(KEY_QUERY, query).putBoolean(KEY_FIRST_PAGE, firstPage).build())
                .addTag(TAG)
                .build();
        // REPLACE cancels a search that is still pending or running, so a new query or page wins
        // over the old one.
        WorkManager.getInstance().enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        try {
            HttpUrl.Builder url = YoutubeTypeSyncWorker.apiUrl("search")
                    .addQueryParameter("part", "snippet")
                    .addQueryParameter("q", getInputData().getString(KEY_QUERY))
                    .addQueryParameter("type", "video")
                    .addQueryParameter("maxResults", "20");
            String token = PreferenceUtils.getSearchSyncToken(context);
            // A missing flag counts as a first page, so the token is used only when the input
            // explicitly says otherwise.
            if (!getInputData().getBoolean(KEY_FIRST_PAGE, true) && !TextUtils.isEmpty(token)) {
                url.addQueryParameter("pageToken", token);
            }
            OkHttpClient client = HttpClientFactory.createClient(true, 15, 20);
            JSONObject page = YoutubeTypeSyncWorker.fetch(client, url.build());

            List<YoutubeSearch> results = new ArrayList<>();
            for (FeedItem2 video : YoutubeTypeSyncWorker.readVideos(client, page)) {
                results.add(new YoutubeSearch(video.getVideoId(), video.getTitle(), video.getChannel(), video.getDate(),
                        video.getDateMillis(), video.getDuration(), video.getViews(), video.getThumbUrl()));
            }
            // An empty page inserts nothing, but the token below is still updated.
            if (!results.isEmpty()) {
                ((MyApplication) context).getRepository().insertYoutubeSearches(results);
            }
            // A last page has no nextPageToken, so "" is stored and a later enqueueSearch starts
            // from the first page.
            PreferenceUtils.setSearchSyncToken(context, page.optString("nextPageToken", ""));
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            // An exception skips the insert and the token write, so the stored token still points
            // at the same page for a retry.
            return Result.failure();
        } finally {
            // Runs on success and on failure alike, so the syncing flag never stays set after a
            // run ends.
            PreferenceUtils.setSearchSyncing(context, false);
        }
    }
}
