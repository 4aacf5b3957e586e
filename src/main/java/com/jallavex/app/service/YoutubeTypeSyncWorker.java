/*
 * Schedules and runs background work that copies pages of videos for stored YouTube channels and
 * playlists into the repository. The static enqueue methods pack a type id, unique id and channel
 * flag into the work input under a unique work name. doWork either syncs that one type or, when
 * there is no type id, walks every stored type. syncType builds the search or playlistItems
 * request and runs it through fetch. readVideos turns the items into FeedItem2 rows and fills in
 * duration and views from a second videos request, and the rows are then split into inserts and
 * updates. Page tokens and the syncing flag live in PreferenceUtils, keyed by type id.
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

import com.jallavex.app.AppSettings;
import com.jallavex.app.MyApplication;
import com.jallavex.app.db.ContentRepository;
import com.jallavex.app.db.entity.FeedItem2;
import com.jallavex.app.db.entity.YoutubeTypeEntity;
import com.jallavex.app.util.DateParser;
import com.jallavex.app.util.HttpClientFactory;
import com.jallavex.app.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fills the video list of a channel (its videos, newest first) or a playlist (its items in order)
 * from the YouTube Data API, one page of 20 per run. The next page token is kept per type id, and
 * the type's syncing flag is cleared when the run ends, whether it succeeded or not; a failed run
 * leaves the stored videos and token as they were.
 */
public class YoutubeTypeSyncWorker extends Worker {

    /**
     * Input-data keys written by input() and read back in doWork.
     */
    private static final String KEY_TYPE_ID = "typeId";
    private static final String KEY_UNIQUE_ID = "uniqueId";
    private static final String KEY_IS_CHANNEL = "isChannel";
    /**
     * Matches an ISO 8601 duration made only of optional hours, minutes and seconds; a value with
     * a day or date part does not match.
     */
    private static final Pattern DURATION = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");

    public YoutubeTypeSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Loads the first page of every stored channel and playlist that has no page token and is not
     * syncing.
     */
    public static void enqueueAll() {
        enqueue("tag_type_sync_all_work", Data.EMPTY);
    }

    public static void enqueueIfEmpty(int typeId, String uniqueId, boolean isChannel) {
        // The unique name includes the type id, so requests for different types run side by side,
        // while a second request for the same type replaces the first.
        enqueue("tag_type_video_refresh_work" + typeId, input(typeId, uniqueId, isChannel));
    }

    /**
     * The next page, from the token the last run stored.
     */
    public static void enqueueSync(int typeId, String uniqueId, boolean isChannel) {
        enqueue("tag_type_load_more_work" + typeId, input(typeId, uniqueId, isChannel));
    }

    /**
     * Packs the three values doWork reads back when a type id is present.
     */
    private static Data input(int typeId, String uniqueId, boolean isChannel) {
        return new Data.Builder()
                .putInt(KEY_TYPE_ID, typeId)
                .putString(KEY_UNIQUE_ID, uniqueId)
                .putBoolean(KEY_IS_CHANNEL, isChannel)
                .build();
    }

    /**
     * The tag is also the unique work name.
     */
    private static void enqueue(String tag, Data input) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(YoutubeTypeSyncWorker.class)
                .setInputData(input)
                .addTag(tag)
                .build();
        // With REPLACE, any pending or running work of the same name is cancelled and this request
        // takes its place.
        WorkManager.getInstance().enqueueUniqueWork(tag, ExistingWorkPolicy.REPLACE, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        ContentRepository repository = ((MyApplication) context).getRepository();
        // A missing type id reads as 0, which selects the all-types path; enqueueAll sends empty
        // data for that.
        int typeId = getInputData().getInt(KEY_TYPE_ID, 0);
        if (typeId != 0) {
            boolean synced = syncType(context, repository, typeId, getInputData().getString(KEY_UNIQUE_ID),
                    getInputData().getBoolean(KEY_IS_CHANNEL, true));
            // Only the single-type path reports failure; the all-types path below returns success
            // even when some types fail.
            return synced ? Result.success() : Result.failure();
        }
        List<YoutubeTypeEntity> types = repository.getAllChannels();
        if (types != null) {
            for (YoutubeTypeEntity type : types) {
                // A type is skipped while its flag says it is syncing, or once it has a stored
                // token, so this path only fetches first pages.
                if (!PreferenceUtils.isTypeSyncing(context, type.getId())
                        && TextUtils.isEmpty(PreferenceUtils.getTypeSyncToken(context, type.getId()))) {
                    // Marked before the request; the finally block in syncType clears it again.
                    PreferenceUtils.setTypeSyncing(context, type.getId(), true);
                    syncType(context, repository, type.getId(), type.getUniqueId(), type.getIsChannel() == 1);
                }
            }
        }
        return Result.success();
    }

    /**
     * One page of the type's videos: a video already stored under the type is updated in place,
     * the others are inserted after it.
     */
    private static boolean syncType(Context context, ContentRepository repository, int typeId, String uniqueId, boolean isChannel) {
        try {
            // Channels page through the search resource, newest videos first; playlists page
            // through playlistItems in playlist order.
            HttpUrl.Builder url = apiUrl(isChannel ? "search" : "playlistItems")
                    .addQueryParameter("part", "snippet")
                    .addQueryParameter("maxResults", "20");
            if (isChannel) {
                url.addQueryParameter("channelId", uniqueId)
                        .addQueryParameter("order", "date")
                        .addQueryParameter("type", "video");
            } else {
                url.addQueryParameter("playlistId", uniqueId);
            }
            String token = PreferenceUtils.getTypeSyncToken(context, typeId);
            // Without a stored token the request gets the first page.
            if (!TextUtils.isEmpty(token)) {
                url.addQueryParameter("pageToken", token);
            }
            OkHttpClient client = HttpClientFactory.createClient(true, 15, 20);
            JSONObject page = fetch(client, url.build());

            List<FeedItem2> inserts = new ArrayList<>();
            List<FeedItem2> updates = new ArrayList<>();
            // readVideos makes a second request with the same client, so one run sends two
            // requests when the page has items.
            for (FeedItem2 video : readVideos(client, page)) {
                video.setTypeId(typeId);
                // The lookup is by type and video id, so one video listed under two types is
                // stored once per type.
                FeedItem2 stored = repository.getFeedItem(typeId, video.getVideoId());
                if (stored != null) {
                    // Copying the stored row id makes the update overwrite that row instead of
                    // adding a new one.
                    video.setId(stored.getId());
                    updates.add(video);
                } else {
                    inserts.add(video);
                }
            }
            if (!inserts.isEmpty()) {
                repository.insertFeedItems(inserts);
            }
            if (!updates.isEmpty()) {
                repository.updateFeedItems(updates);
            }
            // On the last page the response has no nextPageToken, so an empty string is stored.
            PreferenceUtils.setPageToken(context, typeId, page.optString("nextPageToken", ""));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs after either return value has been computed, so the flag is cleared on success
            // and on failure.
            PreferenceUtils.setTypeSyncing(context, typeId, false);
        }
    }

    static HttpUrl.Builder apiUrl(String resource) {
        // The resource name is appended directly to the base URL, and every request carries the
        // API key.
        return HttpUrl.parse(AppSettings.getYoutubeApiBaseUrl() + resource).newBuilder()
                .addQueryParameter("key", AppSettings.getYoutubeApiKey());
    }

    /**
     * The response's JSON; an error status throws with the API's error message.
     */
    static JSONObject fetch(OkHttpClient client, HttpUrl url) throws IOException, JSONException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // The body is read before the status check so that the error message can include it.
            String body = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + ": " + body);
            }
            // The try-with-resources block closes the response after the body has been read.
            return new JSONObject(body);
        }
    }

    /**
     * The videos of a search or playlistItems page, with duration and view count from one videos
     * request. Duration is "m:ss" or "h:mm:ss", views the count as the API gives it.
     */
    static List<FeedItem2> readVideos(OkHttpClient client, JSONObject page) throws IOException, JSONException {
        List<FeedItem2> videos = new ArrayList<>();
        JSONArray items = page.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject snippet = item.getJSONObject("snippet");
            // playlistItems items keep the video id in snippet.resourceId, while search items keep
            // it in the item's own id object.
            JSONObject id = snippet.has("resourceId") ? snippet.getJSONObject("resourceId") : item.getJSONObject("id");
            FeedItem2 video = new FeedItem2();
            video.setVideoId(id.getString("videoId"));
            video.setTitle(snippet.optString("title"));
            video.setChannel(snippet.optString("channelTitle"));
            video.setDate(snippet.optString("publishedAt"));
            video.setDateMillis(DateParser.parseToMillis(video.getDate(), false));
            video.setThumbUrl(thumbnailUrl(snippet.optJSONObject("thumbnails")));
            // Empty until the details request fills them; a video missing from that response keeps
            // the empty values.
            video.setDuration("");
            video.setViews("");
            videos.add(video);
        }
        if (videos.isEmpty()) {
            return videos;
        }

        List<String> ids = new ArrayList<>();
        for (FeedItem2 video : videos) {
            ids.add(video.getVideoId());
        }
        // One request for the whole page: ids "a" and "b" are sent as id=a,b.
        JSONObject details = fetch(client, apiUrl("videos")
                .addQueryParameter("part", "contentDetails,statistics")
                .addQueryParameter("id", TextUtils.join(",", ids))
                .build());
        Map<String, JSONObject> detailsById = new HashMap<>();
        JSONArray detailItems = details.optJSONArray("items");
        for (int i = 0; detailItems != null && i < detailItems.length(); i++) {
            // Indexed by id so that each video can find its details whatever order the response
            // uses.
            detailsById.put(detailItems.getJSONObject(i).optString("id"), detailItems.getJSONObject(i));
        }
        for (FeedItem2 video : videos) {
            JSONObject detail = detailsById.get(video.getVideoId());
            if (detail != null) {
                JSONObject contentDetails = detail.optJSONObject("contentDetails");
                JSONObject statistics = detail.optJSONObject("statistics");
                video.setDuration(formatDuration(contentDetails == null ? "" : contentDetails.optString("duration")));
                video.setViews(statistics == null ? "" : statistics.optString("viewCount"));
            }
        }
        return videos;
    }

    private static String thumbnailUrl(JSONObject thumbnails) {
        if (thumbnails == null) {
            return "";
        }
        // The first size with a non-empty url wins: medium, then high, then default.
        for (String size : new String[]{"medium", "high", "default"}) {
            JSONObject thumbnail = thumbnails.optJSONObject(size);
            if (thumbnail != null && !TextUtils.isEmpty(thumbnail.optString("url"))) {
                return thumbnail.optString("url");
            }
        }
        return "";
    }

    /**
     * "PT1H2M3S" becomes "1:02:03" and "PT4M5S" "4:05"; anything else is kept as it is.
     */
    private static String formatDuration(String duration) {
        Matcher matcher = DURATION.matcher(duration);
        if (!matcher.matches()) {
            return duration;
        }
        // A part that is absent counts as zero: "PT45S" gives 0 hours and 0 minutes, so the result
        // is "0:45", and a bare "PT" gives "0:00".
        int hours = matcher.group(1) == null ? 0 : Integer.parseInt(matcher.group(1));
        int minutes = matcher.group(2) == null ? 0 : Integer.parseInt(matcher.group(2));
        int seconds = matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3));
        // Minutes are not folded into hours: "PT90M" has no hour part and becomes "90:00".
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds) : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
