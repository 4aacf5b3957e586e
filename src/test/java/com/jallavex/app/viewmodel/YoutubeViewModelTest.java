/*
 * Drives YoutubeViewModel directly and observes its PagedList LiveData with observeForever. It
 * polls the database, through TestHost.db and raw SQL ordered by rowid, together with the sync
 * flags and page tokens in PreferenceUtils. More rows are requested by calling loadAround on the
 * last shown row, which leads to WorkManager jobs found by tag. Comparing a tag's job ids before
 * and after a step shows whether a new job was enqueued. serve writes a fresh JSON file and starts
 * the server on it, so a test can drop the channel to make later requests fail.
 */
package com.jallavex.app.viewmodel;

import android.arch.paging.PagedList;
import android.database.Cursor;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.jallavex.app.MyApplication;
import com.jallavex.app.TestHost;
import com.jallavex.app.db.entity.FeedItem2;
import com.jallavex.app.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import standin.youtube.YoutubeApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.jallavex.app.TestHost.db;

/**
 * YouTube lists as the video tab and the search screen use YoutubeViewModel, against the API
 * stand-in on the app's port serving a channel of 45 videos (v01 oldest .. v45 newest; v01..v25
 * say "harbour") and a playlist of three of them.
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeViewModelTest {

    private static final String CHANNEL = "UCjallavexNewsroom000001";
    private static final String PLAYLIST = "PLjallavexHighlights00001";
    private static final String EXPLAINERS = "PLjallavexExplainers00001";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MyApplication app;
    private YoutubeViewModel viewModel;
    /**
     * The element type is a wildcard because both the video list and the search list are assigned
     * here; shownIds casts each item to FeedItem2.
     */
    private PagedList<?> shown;

    @Before
    public void setUp() throws Exception {
        app = TestHost.start();
        serve(true);
        viewModel = new YoutubeViewModel(app);
        // Tests wait until all four seeded types are in the database, since typeId looks them up
        // there.
        TestHost.waitFor("the seeded types", () -> db(() -> app.getRepository().getAllChannels().size()) == 4);
    }

    @After
    public void tearDown() throws Exception {
        YoutubeApiServer.stop();
        TestHost.stop();
    }

    @Test
    public void channelFillsPageByPageNewestFirstUntilNoTokenIsLeft() throws Exception {
        int type = open(CHANNEL, true);
        waitIdle(type, 20);
        // The first page holds the 20 newest videos, v45 down to v26.
        assertEquals(videos(45, 26), shownIds());

        // 45 videos arrive as pages of 20, 20 and 5, so the stored count goes 20 to 40 to 45.
        reachEnd(type, 40);
        reachEnd(type, 45);
        // In rowid order the rows run v45 down to v01, so each page was appended after the one
        // before it.
        assertEquals(videos(45, 1), storedIds("youtube_video WHERE type_id = " + type));
        // An empty token means no further page is left to fetch.
        assertEquals("", PreferenceUtils.getTypeSyncToken(app, type));
        // The served ISO duration PT6M5S is stored as "6:05".
        assertEquals("6:05", db(() -> app.getRepository().getFeedItem(type, "v45").getDuration()));

        List<UUID> before = workIds("tag_type_load_more_work" + type);
        readAll(45);
        assertFalse(PreferenceUtils.isTypeSyncing(app, type));
        // Reading to the end after the token is empty enqueues no new load-more job, so the job
        // ids are unchanged.
        assertEquals(before, workIds("tag_type_load_more_work" + type));
    }

    @Test
    public void playlistListsInPlaylistOrder() throws Exception {
        int type = open(PLAYLIST, false);
        waitIdle(type, 3);
        // A playlist keeps its own order (v07, v30, v02), not newest first.
        assertEquals(Arrays.asList("v07", "v30", "v02"), shownIds());
        assertEquals("", PreferenceUtils.getTypeSyncToken(app, type));
    }

    @Test
    public void refreshEmptiesTheListAndFetchesTheFirstPageAgain() throws Exception {
        int type = open(CHANNEL, true);
        waitIdle(type, 20);
        reachEnd(type, 40);

        // YoutubeVideosFragment.refreshVideos
        PreferenceUtils.setPageToken(app, type, "");
        // With the token cleared and the rows deleted, the empty list fetches the first page
        // again.
        viewModel.deleteTypeVideos(type);
        waitIdle(type, 20);
        // Only v45..v26 remain, so the 20 rows from the second page were removed, not kept.
        assertEquals(videos(45, 26), storedIds("youtube_video WHERE type_id = " + type));
    }

    @Test
    public void searchStoresOnlyMatchingVideosPageByPage() throws Exception {
        viewModel.loadTypes();
        viewModel.getTypeListData().observeForever(list -> shown = list);
        viewModel.searchQuery = "harbour";
        viewModel.startSearch("harbour");
        // Titles of v01..v25 contain "harbour", so 25 videos match and the first page stores 20 of
        // them.
        TestHost.waitFor("the first page", () -> searchCount() == 20 && !PreferenceUtils.isSearchSyncing(app));
        List<UUID> first = workIds("tag_youtube_search_work");
        viewModel.startSearch("harbour");
        assertEquals("a stored token keeps startSearch from starting again", first, workIds("tag_youtube_search_work"));

        TestHost.waitFor("the second page", () -> {
            // loadAround is called only while idle and short of 25 rows, so at most one fetch runs
            // at a time.
            if (searchCount() < 25 && !PreferenceUtils.isSearchSyncing(app)) {
                shown.loadAround(shown.size() - 1);
            }
            return searchCount() == 25 && !PreferenceUtils.isSearchSyncing(app);
        });
        List<String> stored = storedIds("youtube_search");
        assertEquals(25, stored.size());
        // Both queries return the same ids in the same order, so every stored row's title contains
        // "harbour".
        assertEquals(stored, storedIds("youtube_search WHERE title LIKE '%harbour%'"));
        assertEquals("", PreferenceUtils.getSearchSyncToken(app));
        List<UUID> last = workIds("tag_youtube_search_work");
        // Reading down to row 25 with an empty search token starts no further search job.
        readAll(25);
        assertEquals(last, workIds("tag_youtube_search_work"));
    }

    @Test
    public void anErrorLeavesTheListAndClearsTheSyncingFlag() throws Exception {
        int type = open(CHANNEL, true);
        waitIdle(type, 20);
        String token = PreferenceUtils.getTypeSyncToken(app, type);
        // Serving again without the channel makes the next page request for it fail.
        serve(false);

        shown.loadAround(shown.size() - 1);
        TestHost.waitFor("the failed page", () -> {
            // The first WorkInfo for the tag is taken as the load-more job that was just
            // triggered.
            List<WorkInfo> infos = work("tag_type_load_more_work" + type);
            return !infos.isEmpty() && infos.get(0).getState() == WorkInfo.State.FAILED;
        });
        // After the failure, the rows and the token are unchanged and the syncing flag is cleared.
        assertEquals(videos(45, 26), storedIds("youtube_video WHERE type_id = " + type));
        assertEquals(token, PreferenceUtils.getTypeSyncToken(app, type));
        assertFalse(PreferenceUtils.isTypeSyncing(app, type));
    }

    @Test
    public void aTypeThatIsSyncingOrHoldsATokenIsNotFetchedWhenEmpty() throws Exception {
        int playlist = typeId(PLAYLIST);
        int channel = typeId(CHANNEL);
        // Both types are empty; the playlist is flagged as syncing, and the channel holds the
        // leftover token "stale".
        PreferenceUtils.setTypeSyncing(app, playlist, true);
        PreferenceUtils.setPageToken(app, channel, "stale");
        open(PLAYLIST, false);
        // shown is reset and a new view model is made, so open waits for the channel's own list
        // instead of the playlist's.
        shown = null;
        viewModel = new YoutubeViewModel(app);
        open(CHANNEL, true);
        // No refresh job exists for either type, so neither the syncing flag nor a held token let
        // an empty list start a fetch.
        assertTrue(work("tag_type_video_refresh_work" + playlist).isEmpty());
        assertTrue(work("tag_type_video_refresh_work" + channel).isEmpty());

        // The sync of all types (the first opening of the YouTube screen) skips the one syncing.
        viewModel.startTypeSync();
        // get(0) takes the single sync-all job and waits until it reaches a finished state.
        TestHost.waitFor("the sync of all types", () -> work("tag_type_sync_all_work").get(0).getState().isFinished());
        // Explainers is stored in playlist order, v03, v01 then v45.
        assertEquals(Arrays.asList("v03", "v01", "v45"), storedIds("youtube_video WHERE type_id = " + typeId(EXPLAINERS)));
        assertEquals(0, storedIds("youtube_video WHERE type_id = " + playlist).size());
        assertTrue(PreferenceUtils.isTypeSyncing(app, playlist));
    }

    @Test
    public void aTypeOpenedAfterAnotherLetsTheFirstListGo() throws Exception {
        int explainers = typeId(EXPLAINERS);
        // Explainers is empty and flagged as syncing, so its empty list asks for no fetch.
        PreferenceUtils.setTypeSyncing(app, explainers, true);
        open(EXPLAINERS, false);
        // The flag is cleared only after the list is first shown, so any later fetch for
        // Explainers would come from a reload.
        PreferenceUtils.setTypeSyncing(app, explainers, false);
        shown = null;
        // The channel's first page is written; a list of Explainers still attached would reload
        // empty and ask for a fetch.
        int channel = open(CHANNEL, true);
        waitIdle(channel, 20);
        // Wait a fixed second so that a late refresh job, if any were enqueued, would be visible.
        long end = System.currentTimeMillis() + 1000;
        TestHost.waitFor("a second", () -> System.currentTimeMillis() > end);
        assertTrue(work("tag_type_video_refresh_work" + explainers).isEmpty());
        assertEquals(videos(45, 26), shownIds());
    }

    /** Opens the type as YoutubeVideosFragment does and waits until its list is shown. */
    private int open(String uniqueId, boolean isChannel) throws Exception {
        // loadVideoList runs before the observer is added; observeForever is never removed, so
        // every list the view model emits lands in shown.
        int type = typeId(uniqueId);
        viewModel.loadVideoList(type, uniqueId, isChannel);
        viewModel.getVideoListData().observeForever(list -> shown = list);
        TestHost.waitFor("the list", () -> shown != null);
        return type;
    }

    private void waitIdle(int type, int rows) throws Exception {
        // The shown list holds at most 20 rows when idle; for example waitIdle(type, 3) expects 3
        // and waitIdle(type, 20) expects 20.
        TestHost.waitFor(rows + " videos", () -> count(type) == rows && !PreferenceUtils.isTypeSyncing(app, type)
                && shown.size() == Math.min(rows, 20));
    }

    /** Reads the last shown video, as scrolling to it does, until the next page is stored. */
    private void reachEnd(int type, int rows) throws Exception {
        TestHost.waitFor(rows + " videos", () -> {
            // A fetch is triggered only while idle and below the target, so calls do not stack up
            // while a page is loading.
            if (count(type) < rows && !PreferenceUtils.isTypeSyncing(app, type)) {
                shown.loadAround(shown.size() - 1);
            }
            return count(type) == rows && !PreferenceUtils.isTypeSyncing(app, type);
        });
    }

    /** Reads down to the last row of the shown list, which then reports its end. */
    private void readAll(int rows) throws Exception {
        TestHost.waitFor("the whole list", () -> {
            // Each pass loads around the current last row; the wait ends once the list has grown
            // to the given size.
            shown.loadAround(shown.size() - 1);
            return shown.size() == rows;
        });
    }

    private List<String> shownIds() {
        List<String> ids = new ArrayList<>();
        for (Object video : shown) {
            ids.add(((FeedItem2) video).getVideoId());
        }
        return ids;
    }

    private static List<String> videos(int from, int to) {
        List<String> ids = new ArrayList<>();
        // Counts down, so videos(45, 26) yields v45 to v26, 20 ids; %02d pads to two digits,
        // giving v07.
        for (int n = from; n >= to; n--) {
            ids.add(String.format("v%02d", n));
        }
        return ids;
    }

    private int typeId(String uniqueId) throws Exception {
        return db(() -> app.getRepository().getChannel(uniqueId).getId());
    }

    private int count(int type) throws Exception {
        return storedIds("youtube_video WHERE type_id = " + type).size();
    }

    private int searchCount() throws Exception {
        return storedIds("youtube_search").size();
    }

    /** video_id of the rows, in the order they were stored. */
    private List<String> storedIds(String from) throws Exception {
        return db(() -> {
            List<String> ids = new ArrayList<>();
            // The from text is inserted straight into the SQL; ordering by rowid gives insertion
            // order.
            try (Cursor cursor = app.getDatabase().query("SELECT video_id FROM " + from + " ORDER BY rowid", null)) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                }
            }
            return ids;
        });
    }

    private static List<WorkInfo> work(String tag) throws Exception {
        // get() blocks until WorkManager answers the query for this tag.
        return WorkManager.getInstance().getWorkInfosByTag(tag).get();
    }

    private static List<UUID> workIds(String tag) throws Exception {
        List<UUID> ids = new ArrayList<>();
        for (WorkInfo info : work(tag)) {
            ids.add(info.getId());
        }
        return ids;
    }

    private void serve(boolean withChannel) throws Exception {
        JSONArray videos = new JSONArray();
        for (int n = 1; n <= 45; n++) {
            videos.put(new JSONObject().put("id", String.format("v%02d", n)).put("channelId", CHANNEL)
                    .put("title", String.format("Clip %d %s", n, n <= 25 ? "harbour" : "street"))
                    .put("publishedAt", String.format("2025-%02d-%02dT10:00:00Z", 1 + (n - 1) / 28, 1 + (n - 1) % 28))
                    .put("duration", "PT6M5S").put("viewCount", String.valueOf(n)));
        }
        JSONObject data = new JSONObject().put("apiKey", "local-youtube-key").put("videos", videos)
                .put("channels", new JSONArray(withChannel ? "[{\"id\": \"" + CHANNEL + "\"}]" : "[]"))
                .put("playlists", new JSONArray("[{\"id\": \"" + PLAYLIST + "\", \"videoIds\": [\"v07\", \"v30\", \"v02\"]},"
                        + "{\"id\": \"" + EXPLAINERS + "\", \"videoIds\": [\"v03\", \"v01\", \"v45\"]}]"));
        // Each call writes to a new file in the temporary folder, which the server then starts on.
        File file = folder.newFile();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        YoutubeApiServer.start(8090, file);
    }
}
