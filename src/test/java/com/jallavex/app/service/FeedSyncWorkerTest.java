/*
 * Drives a feed refresh the way the article list does. EntryViewModel.syncFeed enqueues work under
 * a per-category tag, and the test waits on the view model's WorkInfo LiveData until that run
 * finishes. It then reads the stored articles back through the repository. Each test starts the
 * app host in setUp and a FeedServer, sometimes with an altered answer, and both are shut down
 * afterwards. Stored articles are compared as FeedServer rows or as titles grouped by feed id.
 */
package com.jallavex.app.service;

import android.preference.PreferenceManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.jallavex.app.MyApplication;
import com.jallavex.app.TestHost;
import com.jallavex.app.db.ContentRepository;
import com.jallavex.app.viewmodel.EntryViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static com.jallavex.app.TestHost.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Refresh as the article list runs it: EntryViewModel enqueues FeedSyncWorker. */
@RunWith(RobolectricTestRunner.class)
public class FeedSyncWorkerTest {

    /**
     * What titlesByFeed gives after a full refresh: titles keyed by feed id in a TreeMap's text
     * form, newest first within each feed.
     */
    private static final String TITLES = "{1=[City library reopens after renovation, New bike lanes on the river road, "
            + "Council meeting, full recording], 2=[Phones that last longer, Why your router needs an update, "
            + "A week with a paper notebook], 3=[Spring planting guide, Bread without a mixer, Welcome to the blog]}";
    /**
     * One stored row of the Atom feed. Its link is checked to stay the same after the feed moves
     * the article to a new link.
     */
    private static final String ROUTER = "2|Why your router needs an update|Omar Haddad|2025-03-02T09:45:00+01:00"
            + "|1740905100000|http://localhost:8089/tech/router-update|http://localhost:8089/img/news.png"
            + "|Old firmware is the weak spot of a home network. Check for updates twice a year.";

    /**
     * The list is synchronized because MockWebServer calls the dispatcher on its own threads while
     * the test thread reads it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private MyApplication app;
    private ContentRepository repository;
    private EntryViewModel viewModel;
    private FeedServer feeds;

    @Before
    public void setUp() {
        app = TestHost.start();
        repository = app.getRepository();
        viewModel = new EntryViewModel(app);
    }

    @After
    public void tearDown() throws Exception {
        // Each test sets feeds before it ends; tearDown shuts that server down.
        feeds.server.shutdown();
        TestHost.stop();
    }

    @Test
    public void refreshStoresEachFeedUnderItsIdAndUpdatesOnTheNextRun() throws Exception {
        AtomicReference<String> phones = new AtomicReference<>("Phones that last longer");
        AtomicReference<String> router = new AtomicReference<>("tech/router-update");
        // The references let the test change what the stubs serve between runs without restarting
        // the server.
        feeds = FeedServer.start(app, new FeedServer() {
            @Override
            protected MockResponse answer(RecordedRequest request, String name) throws Exception {
                return new MockResponse().setBody(file(name).replace("Phones that last longer", phones.get())
                        .replace("tech/router-update", router.get()));
            }
        });
        // Category 3 (Technology) holds the Atom feed; category 1 stands for all feeds.
        assertTrue(refresh(3).getOutputData().getBoolean("hasNewEntries", false));
        // Refreshing this one category stores only the feed with id 2.
        assertEquals("{2=[Phones that last longer, Why your router needs an update, A week with a paper notebook]}",
                titlesByFeed());
        // With feed 2 already stored, the full refresh still reports new entries, coming from the
        // other two feeds.
        assertTrue(refresh(1).getOutputData().getBoolean("hasNewEntries", false));
        assertEquals(TITLES, titlesByFeed());
        assertTrue(rows().contains(ROUTER));
        assertTrue(rows().contains("1|City library reopens after renovation|Ana Torres|Mon, 03 Mar 2025 08:15:00 +0000"
                + "|1740989700000|http://localhost:8089/news/library-reopens|http://localhost:8089/img/news.png"
                + "|The city library opens its doors again on Monday with a new reading room, longer hours and a "
                + "children's corner."));

        // The next run brings a new title, and a stored title under a new link, which is left as
        // stored; the bookmark set in between stays.
        String url = "http://localhost:8089/tech/phones-that-last";
        // setBookmarked writes in the background, so the test waits until the bookmark can be read
        // back.
        viewModel.setBookmarked(1, Collections.singletonList(url));
        TestHost.waitFor("the bookmark", () -> db(() -> repository.getBookmarkedUrls()).contains(url));
        phones.set("Phones that last for years");
        router.set("tech/router-update-moved");
        // The default of true makes this pass only when the run sets hasNewEntries to false: a
        // changed title under a known link does not count as a new article.
        assertFalse(refresh(1).getOutputData().getBoolean("hasNewEntries", true));
        // The renamed article is updated in place rather than stored a second time.
        assertEquals(TITLES.replace("last longer", "last for years"), titlesByFeed());
        // All nine stored articles still count as unread after the second run.
        assertEquals(9, (int) db(() -> repository.countUnread()));
        // The router article served under a moved link is not added again, and the stored row
        // keeps its old link.
        assertTrue(rows().contains(ROUTER));
        assertEquals(Collections.singletonList(url), db(() -> repository.getBookmarkedUrls()));
    }

    @Test
    public void aFeedFailingOverHttpIsFetchedAsAPageAndTheOthersStillSync() throws Exception {
        feeds = FeedServer.start(app, new FeedServer() {
            @Override
            protected MockResponse answer(RecordedRequest request, String name) throws Exception {
                // Only the client name before the first slash of the User-Agent is kept, for
                // example "okhttp" or "Mozilla".
                String client = request.getHeader("User-Agent").replaceAll("/.*", "");
                requests.add(name + " " + client);
                // This server drops the app's HTTP client for the Atom feed; a browser gets it.
                return name.equals("atom.xml") && client.equals("okhttp")
                        ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
                        : super.answer(request, name);
            }
        });
        refresh(1);
        // After the dropped request, the Atom feed is fetched again with a browser User-Agent.
        assertTrue(requests.contains("atom.xml Mozilla"));
        // The other two feeds sync as usual alongside the failing one.
        assertEquals(TITLES, titlesByFeed());
        assertTrue(rows().contains(ROUTER));
    }

    @Test
    public void storageLimitKeepsTheNewestArticles() throws Exception {
        feeds = FeedServer.start(app);
        // commit is used rather than apply so that the limit is written before the refresh reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("items_storage_limit", "4").commit();
        refresh(1);
        // With a limit of 4, the four newest articles across all feeds are kept, which here fall
        // 2, 1 and 1 over the three feeds.
        assertEquals("{1=[City library reopens after renovation, New bike lanes on the river road], "
                + "2=[Phones that last longer], 3=[Spring planting guide]}", titlesByFeed());
    }

    /** Refreshes a category as the list does and returns its run once the list sees it finished. */
    private WorkInfo refresh(int categoryId) throws Exception {
        // Work is tagged per category, so this finds only runs of the same category.
        String tag = "tag_feed_refresh_work" + categoryId;
        List<UUID> before = new ArrayList<>();
        // These are the ids of earlier runs under the tag, kept so that a run which finished
        // before this call is not taken for the new one.
        for (WorkInfo info : WorkManager.getInstance().getWorkInfosByTag(tag).get()) before.add(info.getId());
        WorkInfo[] latest = new WorkInfo[1];
        // The test reads only the first entry of the view model's list, the run it waits on.
        viewModel.getWorkInfosByTag(tag).observeForever(list -> latest[0] = list.isEmpty() ? null : list.get(0));
        viewModel.syncFeed(categoryId);
        // The wait ends only when that first entry is a run not seen before and it has reached a
        // finished state.
        TestHost.waitFor("the refresh", () -> latest[0] != null && !before.contains(latest[0].getId())
                && latest[0].getState().isFinished());
        return latest[0];
    }

    /** The stored articles, newest first. */
    private List<String> rows() throws Exception {
        return db(() -> {
            List<String> rows = new ArrayList<>();
            // Article ids come back newest first, so the rows keep that order.
            for (Integer id : repository.getArticleIds()) rows.add(FeedServer.row(repository.getArticleById(id)));
            return rows;
        });
    }

    private String titlesByFeed() throws Exception {
        Map<Integer, List<String>> titles = new TreeMap<>();
        for (String row : rows()) {
            // The bar is escaped because split takes a regular expression.
            String[] parts = row.split("\\|");
            // The TreeMap orders the feeds by id, and each feed's titles keep the rows'
            // newest-first order.
            titles.computeIfAbsent(Integer.valueOf(parts[0]), k -> new ArrayList<>()).add(parts[1]);
        }
        return titles.toString();
    }
}
