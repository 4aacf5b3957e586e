package com.jallavex.app.service;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest.Builder;
import com.evernote.android.job.JobRequest.NetworkType;
import com.jallavex.app.AppSettings;
import com.jallavex.app.MyApplication;
import com.jallavex.app.db.ContentRepository;
import com.jallavex.app.db.entity.FeedItem;
import com.jallavex.app.db.entity.FeedLink;
import com.jallavex.app.feed.FeedParser;
import com.jallavex.app.feed.FeedParser2;
import com.jallavex.app.util.EntrySyncSender;
import com.jallavex.app.util.HttpClientFactory;
import com.jallavex.app.util.PreferenceUtils;

import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Background sync worker for fetching feeds and persisting articles.
 */
public class SyncJob extends Job {

    /**
     * Set at the start of runSync and of syncFeeds and read by sendEntries and trimEntries, so
     * those helpers must only run after one of them has assigned it.
     */
    private Context context;

    private Request buildRequest(String url) {
        Request.Builder requestBuilder = new Request.Builder();
        HttpUrl httpUrl = HttpUrl.parse(url);
        // url() throws NullPointerException when httpUrl is null, so a null parse result
        // throws here, inside syncFeeds' try, and that feed goes to the HTML fallback.
        requestBuilder.url(httpUrl);
        return requestBuilder.build();
    }

    private Response executeRequest(OkHttpClient client, String url) throws IOException {
        return client.newCall(buildRequest(url)).execute();
    }

    /**
     * Nothing is sent when PreferenceUtils.isNotifyNewEntries returns false.
     */
    private void sendEntries(List<FeedItem> items) {
        if (!PreferenceUtils.isNotifyNewEntries(context)) {
            return;
        }
        new EntrySyncSender(context).send(items);
    }

    /**
     * Read-only check by feed id, title and date. Returns true only when at least one row matches;
     * any exception counts as no match, so the entry is inserted instead.
     */
    private boolean hasEntryWithTitleAndDate(ContentRepository repository, FeedItem item) {
        try {
            return repository.countByFeedTitleAndDate(item.getFeedId(), item.getTitle(), item.getTimestamp()) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Read-only check by feed id and URL; an exception counts as no match.
     */
    private boolean hasEntryWithUrl(ContentRepository repository, FeedItem item) {
        try {
            return repository.countArticles(item.getFeedId(), item.getUrl()) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The interval preference is in minutes, so "30" becomes 1,800,000 ms. Any policy other than
     * "WIFI_ONLY" selects CONNECTED. A non-numeric interval is caught and logged, and nothing is
     * scheduled. The tag must match SyncJobCreator and cancelPeriodicJob.
     * With sync switched off the job is cancelled instead.
     */
    public static void schedulePeriodicJob(Context context) {
        if (!PreferenceUtils.isSyncEnabled(context)) {
            cancelPeriodicJob();
            return;
        }
        try {
            long intervalMinutes = Long.parseLong(PreferenceUtils.getSyncInterval(context));
            boolean wifiOnly = PreferenceUtils.getSyncPolicy(context).equals("WIFI_ONLY");
            Builder builder = new Builder("TAG_PERIODIC_JOB");
            builder.setPeriodic(TimeUnit.MINUTES.toMillis(intervalMinutes));
            builder.setRequiredNetworkType(wifiOnly ? NetworkType.UNMETERED : NetworkType.CONNECTED);
            builder.setRequirementsEnforced(true);
            builder.setUpdateCurrent(true);
            builder.build().schedule();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trimming runs before the flag updates.
     */
    private void cleanEntries(ContentRepository repository) {
        trimEntries(repository);

        spreadReadAndBookmarkFlags(repository);
    }

    /**
     * Each step runs only for a non-empty list; an exception in the first step skips the second.
     */
    private void spreadReadAndBookmarkFlags(ContentRepository repository) {
        try {
            List<String> readUrls = repository.getReadUrls();
            if (readUrls != null && !readUrls.isEmpty()) {
                repository.setUnreadByUrls(0, readUrls);
            }

            List<String> bookmarkedUrls = repository.getBookmarkedUrls();
            if (bookmarkedUrls != null && !bookmarkedUrls.isEmpty()) {
                repository.setBookmarkedByUrls(1, bookmarkedUrls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelPeriodicJob() {
        try {
            JobManager.instance().cancelAllForTag("TAG_PERIODIC_JOB");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void trimEntries(ContentRepository repository) {
        // Parsed outside the try, so a non-numeric keep count throws to the caller instead of
        // being logged here.
        int keepCount = Integer.parseInt(PreferenceUtils.getKeepCount(context));

        try {
            // Get ids
            List<Integer> ids = repository.getArticleIds();
            // Check for trimming.
            if (ids != null && !ids.isEmpty() && ids.size() > keepCount) {
                // After the decrement, i > keepCount selects indices from the original keep count
                // onward. Keep 50 with 60 ids deletes the last 10 in getArticleIds order; a keep
                // count of 0 deletes all.
                keepCount = keepCount - 1;
                List<Integer> entryForTrimming = new ArrayList<>();
                for (int i = 0; i < ids.size(); i++) {
                    if (i > keepCount) {
                        entryForTrimming.add(ids.get(i));
                    }
                }

                // Trimming entries.
                repository.deleteArticles(entryForTrimming);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns FAILURE when sync is disabled, when no feeds exist, or when an exception escapes.
     * Otherwise it returns SUCCESS, even if every feed failed.
     */
    @Override
    protected Result onRunJob(Params params) {
        return runSync(getContext().getApplicationContext());
    }

    /**
     * The periodic sync of this job and of FeedPeriodicSyncWorker: every feed, with the new
     * articles handed to EntrySyncSender.
     */
    Result runSync(Context appContext) {
        try {
            context = appContext;
            String policy = PreferenceUtils.getSyncPolicy(context);
            if (policy.equals("SYNC_DISABLE")) {
                return Result.FAILURE;
            }
            ContentRepository repository = ((MyApplication) context).getRepository();

            List<FeedLink> feedLinks = repository.getAllFeeds();
            if (feedLinks == null || feedLinks.isEmpty()) {
                return Result.FAILURE;
            }

            List<Long> insertIds = syncFeeds(context, feedLinks);
            // Only ids of newly inserted articles are sent; updated articles are not.
            if (!insertIds.isEmpty()) {
                List<FeedItem> items = repository.getDatabase().getEntryDao().getArticlesByIds(insertIds);
                if (items != null && !items.isEmpty()) {
                    sendEntries(items);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Result.FAILURE;
        }
        return Result.SUCCESS;
    }

    /**
     * The sync of runSync and FeedSyncWorker: fetches, parses and stores each feed, and returns
     * the ids of the inserted articles.
     */
    List<Long> syncFeeds(Context context, List<FeedLink> feedLinks) {
        this.context = context;
        OkHttpClient client = HttpClientFactory.createClient(true, 15, 20);
        ContentRepository repository = ((MyApplication) context).getRepository();

        List<Long> insertIds = new ArrayList<>();
        for (FeedLink link : feedLinks) {
            try {
                // Characters in the second argument stay as they are, including '%', so
                // existing escapes are not encoded twice. Others, such as spaces, become %XX.
                String encoded = Uri.encode(link.getFeedUrl(), "@=&*+-_.,:!?()/~'%");
                if (!TextUtils.isEmpty(encoded)) {
                    List<Long> ids = syncFromUrl(repository, client, link.getId(), encoded);
                    if (ids != null && !ids.isEmpty()) {
                        insertIds.addAll(ids);
                    }
                }
            } catch (Exception e) {
                // Any exception from the HTTP path sends this feed to the HTML fallback, so
                // one failing feed does not stop the rest.
                e.printStackTrace();
                // Fall back to fetching the page with the HTML parser when the request fails.
                String encoded = Uri.encode(link.getFeedUrl(), "@=&*+-_.,:!?()/~'%");
                if (!TextUtils.isEmpty(encoded)) {
                    List<Long> ids = syncFromFallback(repository, link.getId(), encoded);
                    if (ids != null && !ids.isEmpty()) {
                        insertIds.addAll(ids);
                    }
                }
            }
        }
        return insertIds;
    }

    private Document fetchPage(String url) throws IOException {
        Connection connection = org.jsoup.Jsoup.connect(url);
        connection.ignoreContentType(true);
        connection.userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36");
        connection.timeout((int) TimeUnit.SECONDS.toMillis(10));
        return connection.get();
    }

    /**
     * An entry updates an existing row when one matches by feed id and URL; one that matches only by
     * feed id, title and date is already stored under another URL and is skipped; otherwise it is
     * inserted. Updated copies keep id, feed id, URL and the three flags from the stored row.
     */
    private List<Long> saveEntries(ContentRepository repository, List<FeedItem> entries) {
        List<Long> insertedIds = new ArrayList<>();
        if (entries != null && !entries.isEmpty()) {
            List<FeedItem> inserts = new ArrayList<>();
            List<FeedItem> updates = new ArrayList<>();

            for (FeedItem entry : entries) {
                // The title and date check runs only when no row has the same URL.
                if (hasEntryWithUrl(repository, entry) || hasEntryWithTitleAndDate(repository, entry)) {
                    FeedItem original = repository.getArticle(entry.getFeedId(), entry.getUrl());
                    if (original == null) {
                        continue;
                    }
                    FeedItem updated = new FeedItem(original.getId(), original.getFeedId(), entry.getTitle(),
                            entry.getAuthor(), entry.getDate(), entry.getTimestamp(), original.getUrl(),
                            entry.getImage(), entry.getContent(), entry.getSummary(), original.getIsUnread(),
                            original.getIsRecentRead(), original.getIsBookmarked());
                    updates.add(updated);
                } else {
                    inserts.add(entry);
                }
            }
            // Insert new articles.
            if (!inserts.isEmpty()) {
                // If insertArticles returns no ids, each insert is looked up by URL. Failed
                // lookups are skipped, so the result can be shorter than inserts.
                List<Long> ids = repository.insertArticles(inserts);
                if (ids != null && !ids.isEmpty()) {
                    insertedIds.addAll(ids);
                } else {
                    // Fallback to manual lookup.
                    for (FeedItem item : inserts) {
                        try {
                            long articleId = repository.getDatabase().getEntryDao().getIdByUrl(item.getUrl());
                            insertedIds.add(articleId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Update changed articles.
            if (!updates.isEmpty()) {
                repository.updateArticles(updates);
            }

            // Runs after every non-empty save, that is, once per feed that returned entries.
            cleanEntries(repository);
        }

        return insertedIds;
    }

    private List<Long> syncFromUrl(ContentRepository repository, OkHttpClient client, int feedId, String url) throws IOException {
        List<Long> insertIds = new ArrayList<>();
        Response response = executeRequest(client, url);
        // An unsuccessful response returns null without throwing, so syncFeeds does not try the fallback
        // for it.
        if (!response.isSuccessful()) {
            response.close();
            return null;
        }

        // Parse and save errors are caught here, so they also never reach syncFeeds' fallback.
        try {
            // Collect entries from the feed response.
            List<FeedItem> articles;
            if (AppSettings.usesPostsApi(url)) {
                FeedParser parser = new FeedParser();
                articles = parser.parsePostsFromStream(feedId, response.body().byteStream());
            } else {
                FeedParser2 parser = new FeedParser2();
                articles = parser.parseFeed(feedId, response.body().byteStream());
            }
            insertIds = saveEntries(repository, articles);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing happens in finally so the body is released even when parsing fails; close
            // errors are only logged.
            try {
                response.body().byteStream().close();
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return insertIds;
    }

    /**
     * Never throws; returns an empty list when fetching or parsing fails.
     */
    private List<Long> syncFromFallback(ContentRepository repository, int feedId, String url) {
        List<Long> insertIds = new ArrayList<>();
        try {
            // Fetch and parse the page directly.
            Document doc = fetchPage(url);
            List<FeedItem> items;
            if (AppSettings.usesPostsApi(url)) {
                FeedParser parser = new FeedParser();
                items = parser.parsePostsFromResponse(feedId, doc);
            } else {
                FeedParser2 parser = new FeedParser2();
                items = parser.parseFeedDocument(feedId, doc);
            }

            insertIds = saveEntries(repository, items);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertIds;
    }

}
