package com.jallavex.app.service;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jallavex.app.AppSettings;
import com.jallavex.app.MyApplication;
import com.jallavex.app.db.ContentRepository;
import com.jallavex.app.db.entity.FeedLink;

import java.util.ArrayList;
import java.util.List;

/**
 * Refresh of the article lists: runs SyncJob's sync over the feeds of one category (all feeds for
 * a category id of 1 or less), or over the posts site's results for a tag. The output boolean
 * "hasNewEntries" tells whether an article was inserted.
 */
public class FeedSyncWorker extends Worker {

    private static final String KEY_CATEGORY_ID = "categoryId";
    private static final String KEY_TAG = "tag";

    public FeedSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * A refresh of the same category that is still pending or running is kept.
     */
    public static void enqueueSync(int categoryId) {
        enqueue("tag_feed_refresh_work" + categoryId, new Data.Builder().putInt(KEY_CATEGORY_ID, categoryId).build());
    }

    public static void enqueueSyncByTag(String tag) {
        enqueue("tag_feed_search_work", new Data.Builder().putString(KEY_TAG, tag).build());
    }

    /**
     * The tag is also the unique name, so WorkManager keeps one record per tag and the lists
     * observe the latest run.
     */
    private static void enqueue(String tag, Data input) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FeedSyncWorker.class)
                .setInputData(input)
                .addTag(tag)
                .build();
        WorkManager.getInstance().enqueueUniqueWork(tag, ExistingWorkPolicy.KEEP, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        ContentRepository repository = ((MyApplication) context).getRepository();
        String tag = getInputData().getString(KEY_TAG);
        int categoryId = getInputData().getInt(KEY_CATEGORY_ID, 0);

        List<FeedLink> feeds;
        if (tag != null) {
            feeds = tagFeeds(repository, tag);
        } else if (categoryId <= 1) {
            feeds = repository.getAllFeeds();
        } else {
            feeds = repository.getFeedsByCategory(categoryId);
        }
        boolean hasNewEntries = false;
        if (feeds != null && !feeds.isEmpty()) {
            hasNewEntries = !new SyncJob().syncFeeds(context, feeds).isEmpty();
        }
        return Result.success(new Data.Builder().putBoolean("hasNewEntries", hasNewEntries).build());
    }

    /**
     * The tag's posts from the posts site's JSON API, stored under the site's posts feed.
     */
    private static List<FeedLink> tagFeeds(ContentRepository repository, String tag) {
        List<FeedLink> feeds = new ArrayList<>();
        List<FeedLink> allFeeds = repository.getAllFeeds();
        if (allFeeds == null) {
            return feeds;
        }
        for (FeedLink feed : allFeeds) {
            if (AppSettings.usesPostsApi(feed.getFeedUrl())) {
                String url = AppSettings.getBaseUrl() + "?json=get_tag_posts&tag_slug=" + Uri.encode(tag);
                feeds.add(new FeedLink(feed.getId(), feed.getCategoryId(), feed.getTitle(), url, feed.getSiteUrl()));
                break;
            }
        }
        return feeds;
    }
}
