/*
 * Drives the repository and its DAOs against the Room database that the app opens under
 * Robolectric. Every query goes through TestHost.db, because Room rejects the main thread.
 * LiveData results are observed forever and awaited with TestHost.waitFor, which runs the main
 * looper. The tests pin the seeded rows, the url-wide flags and counters, the agreement between
 * each paged list and its id array, and the order of videos, searches and channels.
 */
package com.jallavex.app.db;

import android.arch.lifecycle.LiveData;
import android.arch.paging.DataSource;
import android.arch.paging.LivePagedListBuilder;
import android.arch.paging.PagedList;

import com.jallavex.app.MyApplication;
import com.jallavex.app.TestHost;
import com.jallavex.app.db.dao.ArticleDao;
import com.jallavex.app.db.entity.Category;
import com.jallavex.app.db.entity.FeedItem;
import com.jallavex.app.db.entity.FeedItem2;
import com.jallavex.app.db.entity.FeedLink;
import com.jallavex.app.db.entity.YoutubeSearch;
import com.jallavex.app.db.entity.YoutubeTypeEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jallavex.app.TestHost.db;

/**
 * The database as the app reaches it (MyApplication.getRepository()): first-run seeding from
 * assets/default_feeds.json, then the rules the list, pager, sync and YouTube jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentRepositoryTest {

    private MyApplication app;
    private ContentRepository repository;

    /**
     * Four channels is the size of the seeded YouTube list, so each test starts with those
     * channels in place.
     */
    @Before
    public void setUp() throws Exception {
        app = TestHost.start();
        repository = app.getRepository();
        // The first query opens the database; the seeding runs after it on the app's executor.
        TestHost.waitFor("the seeded channels", () -> db(repository::getAllChannels).size() == 4);
    }

    @After
    public void tearDown() throws Exception {
        // Closes the database and clears the singletons, so the next start builds a new
        // repository.
        TestHost.stop();
    }

    @Test
    public void firstStartSeedsTheAssetInOrderAndALaterStartKeepsIt() throws Exception {
        // Two passes are made. The first reads the rows seeded at this start. The second reads the
        // same database file after the singletons are cleared and started again. Identical lists
        // show that the seeding did not run a second time.
        for (int start = 0; start < 2; start++) {
            List<String> rows = new ArrayList<>();
            for (Category category : db(repository::getAllCategories)) {
                rows.add(category.getId() + " " + category.getTitle());
            }
            for (FeedLink feed : db(repository::getAllFeeds)) {
                rows.add(feed.getId() + " " + feed.getCategoryId() + " " + feed.getTitle() + " " + feed.getFeedUrl()
                        + " " + feed.getSiteUrl());
            }
            for (YoutubeTypeEntity type : db(repository::getAllChannels)) {
                rows.add(type.getId() + " " + type.getUniqueId() + " " + type.getTitle() + " " + type.getIsChannel());
            }
            // Categories come first, then feeds with their category id, then channels with their
            // channel flag, each group in ascending id.
            assertEquals(Arrays.asList("1 Latest", "2 News", "3 Technology", "4 Blog",
                    "1 2 Local News http://localhost:8089/rss.xml http://localhost:8089/news/",
                    "2 3 Tech Notes http://localhost:8089/atom.xml http://localhost:8089/tech/",
                    "3 4 Kitchen and Garden http://localhost:8089/posts.json http://localhost:8089/blog/",
                    "1 UCjallavexNewsroom000001 Jallavex Newsroom 1",
                    "2 UCjallavexScienceLab00001 Science Lab 1",
                    "3 PLjallavexHighlights00001 Highlights 0",
                    "4 PLjallavexExplainers00001 Explainers 0"), rows);
            // A later start finds the file and opens it without seeding again.
            assertTrue(app.getDatabasePath("myApp.db").exists());
            // Stopping closes the database, and the new repository comes from the app after the
            // restart.
            TestHost.stop();
            app = TestHost.start();
            repository = app.getRepository();
        }
    }

    @Test
    public void flagsAreSetByUrlAndTheCountersFollow() throws Exception {
        // Each row is feed, url, time, unread, recent, bookmarked. x is in feeds 1 and 2, y is
        // unread and z is read. The returned ids follow insert order, so z's id is the fourth.
        List<Long> ids = db(() -> repository.insertArticles(Arrays.asList(
                article(1, "x", 300, 1, 0, 0), article(2, "x", 300, 1, 0, 0),
                article(1, "y", 200, 1, 0, 0), article(1, "z", 100, 0, 0, 0))));
        LiveData<Integer> unread = repository.observeUnreadCount();
        LiveData<Integer> unreadBookmarked = repository.observeUnreadBookmarkedCount();
        // Room LiveData only runs its query while it is observed, so these empty observers keep
        // both counters live.
        unread.observeForever(value -> { });
        unreadBookmarked.observeForever(value -> { });
        // The counters count urls, not rows. Only x and y are unread, which gives 2 although three
        // rows are unread.
        TestHost.waitFor("the counters", () -> Integer.valueOf(2).equals(unread.getValue())
                && Integer.valueOf(0).equals(unreadBookmarked.getValue()));

        // A flag set for a url reaches every row of that url, in every feed, and no other row.
        db(() -> {
            repository.setBookmarkedByUrls(1, Arrays.asList("x"));
            return null;
        });
        assertEquals(Arrays.asList("x", "x"), db(repository::getBookmarkedUrls));
        TestHost.waitFor("one unread bookmarked url", () -> unreadBookmarked.getValue() == 1);
        db(() -> {
            repository.setUnreadByUrls(0, Arrays.asList("x"));
            repository.setRecentReadByUrls(1, Arrays.asList("y"));
            return null;
        });
        // Marking x read reaches both x rows. y stays unread but gains the recent flag. So the
        // read urls are x, x and z, and the unread count falls to 1, for y.
        assertEquals(Arrays.asList("x", "x", "z"), db(repository::getReadUrls));
        assertEquals(0, db(() -> repository.getArticle(2, "x")).getIsUnread());
        assertEquals(1, db(() -> repository.getArticle(1, "y")).getIsUnread());
        assertEquals(1, db(() -> repository.getArticle(1, "y")).getIsRecentRead());
        TestHost.waitFor("the counters after reading x",
                () -> unread.getValue() == 1 && unreadBookmarked.getValue() == 0);
        assertEquals(1, (int) db(repository::countUnread));

        // The launch reset only clears the recently-read flag; it deletes nothing.
        db(() -> {
            repository.clearRecentRead();
            return null;
        });
        assertEquals(0, db(() -> repository.getArticle(1, "y")).getIsRecentRead());
        // Trimming: one id per url, newest first; the ids past the kept ones are deleted.
        List<Integer> newestFirst = db(repository::getArticleIds);
        assertEquals(3, newestFirst.size());
        assertEquals(ids.get(3).intValue(), (int) newestFirst.get(2));
        db(() -> {
            // Deletes the ids for y and z, the two after the first.
            repository.deleteArticles(newestFirst.subList(1, 3));
            return null;
        });
        // Only x's url is left. The deletion went by id, so the feed 2 x row found by ids.get(1)
        // still exists.
        assertEquals(1, db(repository::getArticleIds).size());
        assertNull(db(() -> repository.getArticle(1, "y")));
        assertEquals("x", db(() -> repository.getArticleById(ids.get(1).intValue())).getUrl());
    }

    /**
     * Each list EntryViewModel pages and the id array EntryPagerFragment pages through for the same
     * list hold the same rows in the same order, by what their SQL says.
     */
    @Test
    public void pagedListsAndTheirIdArraysKeepTheSameFilterAndOrder() throws Exception {
        // feed 1 is in category 2, feed 2 in category 3, feed 3 in category 4.
        List<FeedItem> rows = Arrays.asList(
                article(1, "a", 100, 1, 0, 0), article(1, "b", 300, 0, 0, 1),
                article(2, "c", 200, 0, 1, 1), article(2, "d", 200, 1, 0, 1),
                article(1, "e", 400, 0, 0, 0), article(2, "a", 50, 1, 0, 0),
                article(3, "f", 250, 1, 0, 1), article(2, "g", 150, 0, 0, 0));
        // Search rows: a in feed 1, d and f match "storm" by title, and c by content only. The
        // other a row, in feed 2, does not contain it.
        rows.get(0).setTitle("Alpha storm");
        rows.get(2).setContent("storm warning");
        rows.get(3).setTitle("Delta storm");
        rows.get(6).setTitle("Zeta storm");
        db(() -> repository.insertArticles(rows));
        ArticleDao dao = repository.getDatabase().getEntryDao();
        // Expected urls for the rows above. A url present in two feeds appears once. c and d share
        // time 200 and take opposite places in the two directions. The unread-or-recent lists
        // include c, which is read but recent. Category 3 holds only feed 2's rows.
        Object[][] pairs = {
                {"bookmarked, oldest first", dao.pagedBookmarkedOldestFirst(), (Callable<int[]>) dao::findBookmarkedIdsOldestFirst, "d c f b"},
                {"bookmarked, newest first", dao.pagedBookmarkedNewestFirst(), (Callable<int[]>) dao::findBookmarkedIdsNewestFirst, "b f c d"},
                {"all, oldest first", dao.pagedAllOldestFirst(), (Callable<int[]>) dao::findAllIdsOldestFirst, "a g d c f b e"},
                {"all, newest first", dao.pagedAllNewestFirst(), (Callable<int[]>) dao::findAllIdsNewestFirst, "e b f c d g a"},
                {"category, oldest first", dao.pagedAllByCategoryOldestFirst(3),
                        (Callable<int[]>) () -> dao.findAllIdsByCategoryOldestFirst(3), "a g d c"},
                {"category, newest first", dao.pagedAllByCategoryNewestFirst(3),
                        (Callable<int[]>) () -> dao.findAllIdsByCategoryNewestFirst(3), "c d g a"},
                {"unread or recent, oldest first", dao.pagedUnreadOldestFirst(), (Callable<int[]>) dao::findUnreadIdsOldestFirst, "a d c f"},
                {"unread or recent, newest first", dao.pagedUnreadNewestFirst(), (Callable<int[]>) dao::findUnreadIdsNewestFirst, "f c d a"},
                {"unread or recent in category, oldest first", dao.pagedUnreadByCategoryOldestFirst(3),
                        (Callable<int[]>) () -> dao.findUnreadIdsByCategoryOldestFirst(3), "a d c"},
                {"unread or recent in category, newest first", dao.pagedUnreadByCategoryNewestFirst(3),
                        (Callable<int[]>) () -> dao.findUnreadIdsByCategoryNewestFirst(3), "c d a"},
                {"search", dao.pagedByQuery("storm"), (Callable<int[]>) () -> dao.findIdsByQuery("storm"), "f c d a"},
                {"search in bookmarks", dao.pagedBookmarkedByQuery("storm"), (Callable<int[]>) () -> dao.findBookmarkedIdsByQuery("storm"), "f c d"},
        };
        for (Object[] pair : pairs) {
            @SuppressWarnings("unchecked")
            List<FeedItem> paged = readAll((DataSource.Factory<Integer, FeedItem>) pair[1],
                    ((String) pair[3]).split(" ").length);
            List<Integer> pagedIds = new ArrayList<>();
            StringBuilder pagedUrls = new StringBuilder();
            for (FeedItem item : paged) {
                pagedIds.add(item.getId());
                pagedUrls.append(pagedUrls.length() == 0 ? "" : " ").append(item.getUrl());
            }
            assertEquals((String) pair[0], pair[3], pagedUrls.toString());
            List<Integer> idArray = new ArrayList<>();
            for (int id : db(((Callable<int[]>) pair[2]))) {
                idArray.add(id);
            }
            // Ids must match as well as urls, since url a belongs to two rows and only the id
            // shows which row each side picked.
            assertEquals((String) pair[0], pagedIds, idArray);
        }
    }

    @Test
    public void videoListsAndChannelsFollowTheirOrder() throws Exception {
        // Each video is type, id, time. Type 1 holds v1 at 10, v2 at 30 and v3 at 20. Type 3 holds
        // p1 and p2. The type 2 video must not show up in either list.
        db(() -> repository.insertFeedItems(Arrays.asList(video(1, "v1", 10), video(1, "v2", 30),
                video(1, "v3", 20), video(3, "p1", 30), video(3, "p2", 10), video(2, "other", 99))));
        db(() -> {
            repository.insertYoutubeSearches(Arrays.asList(search("s1", "first"), search("s2", "second")));
            // After s1 is inserted again, the paged searches still hold two rows, and the first
            // still reads "first".
            repository.insertYoutubeSearches(Arrays.asList(search("s1", "again")));
            return null;
        });
        // Type 1 by date, newest first: v2 at 30, v3 at 20, v1 at 10.
        assertEquals("v2 v3 v1", videoIds(readAll(
                repository.getDatabase().getYoutubeVideoDao().getVideoFactoryByTypeOrderedByDateDesc(1), 3)));
        assertEquals("p1 p2", videoIds(readAll(
                repository.getDatabase().getYoutubeVideoDao().getVideoFactoryByTypeOrderedById(3), 2)));
        List<YoutubeSearch> searches = readAll(repository.getDatabase().getYoutubeSearchDao().pagedSearches(), 2);
        assertEquals("first", searches.get(0).getTitle());
        assertEquals(2, searches.size());

        // The channel manager stores a new order by unique id; the tabs follow it.
        LiveData<List<YoutubeTypeEntity>> channels = repository.observeChannels();
        channels.observeForever(value -> { });
        db(() -> {
            // Order number 9 places the newsroom channel after the two channels that remain, at
            // index 2.
            repository.updateOrderNum(9, "UCjallavexNewsroom000001");
            repository.deleteChannel("PLjallavexHighlights00001");
            return null;
        });
        TestHost.waitFor("the reordered channels", () -> channels.getValue() != null && channels.getValue().size() == 3
                && "UCjallavexNewsroom000001".equals(channels.getValue().get(2).getUniqueId()));
        // Deleting a playlist removes its videos.
        assertEquals(0, (int) db(() -> repository.countFeedItems(3, "p1")));
        // Videos of the channels that were not deleted stay, so the newsroom's v1 is still
        // counted.
        assertEquals(1, (int) db(() -> repository.countFeedItems(1, "v1")));
    }

    /** Pages through a factory as a list screen does: each read near the end loads the next page. */
    private <T> List<T> readAll(DataSource.Factory<Integer, T> factory, int expected) throws Exception {
        // Pages of two force several loads for the longer lists, so the factory's paging is
        // checked and not just a single query.
        PagedList.Config config = new PagedList.Config.Builder().setPageSize(2).setInitialLoadSizeHint(2).build();
        LiveData<PagedList<T>> live = new LivePagedListBuilder<>(factory, config)
                .setFetchExecutor(Executors.newSingleThreadExecutor()).build();
        live.observeForever(list -> { });
        TestHost.waitFor(expected + " rows", () -> {
            PagedList<T> list = live.getValue();
            if (list != null && !list.isEmpty()) {
                // Reading the last loaded row asks the list for its next page, as scrolling to it
                // would.
                list.loadAround(list.size() - 1);
            }
            return list != null && list.size() >= expected;
        });
        // snapshot returns the loaded rows as a fixed list.
        return live.getValue().snapshot();
    }

    /**
     * The arguments after time are the unread, recent-read and bookmarked flags, each 0 or 1. The
     * title is built from the url, and tests overwrite it where the search needs other text.
     */
    private static FeedItem article(int feedId, String url, long time, int unread, int recent, int bookmarked) {
        return new FeedItem(feedId, "Title " + url, "author", "date", time, url, null, "body", "excerpt",
                unread, recent, bookmarked);
    }

    private static FeedItem2 video(int typeId, String videoId, long time) {
        FeedItem2 video = new FeedItem2();
        video.setTypeId(typeId);
        video.setVideoId(videoId);
        video.setDateMillis(time);
        return video;
    }

    private static YoutubeSearch search(String videoId, String title) {
        // Only the video id and title vary between the searches this test stores.
        return new YoutubeSearch(videoId, title, "channel", "date", 1, "1:00", "10", null);
    }

    private static String videoIds(List<FeedItem2> videos) {
        StringBuilder ids = new StringBuilder();
        for (FeedItem2 video : videos) {
            ids.append(ids.length() == 0 ? "" : " ").append(video.getVideoId());
        }
        return ids.toString();
    }
}
