package com.jallavex.app.viewmodel;

import com.jallavex.app.MyApplication;
import com.jallavex.app.TestHost;
import android.arch.paging.PagedList;

import com.jallavex.app.db.ContentRepository;
import com.jallavex.app.db.entity.FeedItem;
import com.jallavex.app.db.entity.FeedLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.jallavex.app.TestHost.db;
import static org.junit.Assert.assertEquals;

/** The list's write actions: each changes exactly the rows it names (all rows of an article's url). */
@RunWith(RobolectricTestRunner.class)
public class EntryViewModelTest {

    private ContentRepository repository;
    private List<Long> ids;
    private PagedList<FeedItem> shown;

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    @Test
    public void writeActionsChangeExactlyTheRowsTheyName() throws Exception {
        MyApplication app = TestHost.start();
        repository = app.getRepository();
        TestHost.waitFor("the seeded feeds", () -> db(() -> repository.getAllFeeds().size() == 3));
        // Feed 1 is in category 2, feed 2 in category 3; c2 is article c as feed 2 also carries it.
        ids = db(() -> repository.insertArticles(Arrays.asList(row(1, "a", 1000), row(1, "b", 2000),
                row(1, "c", 3000), row(2, "c2", 500), row(2, "d", 2500))));
        EntryViewModel viewModel = new EntryViewModel(app);
        int b = ids.get(1).intValue();

        // Mark above read in category 2, newest first: the newer articles of that category only.
        viewModel.markEntriesRead(2, b, ">");
        expect("a:100 b:100 c:000 c2:000 d:100");
        // Mark above read outside a category, oldest first: every older article.
        viewModel.markEntriesRead(1, b, "<");
        expect("a:000 b:100 c:000 c2:000 d:100");
        // Opening an article marks it read and recently read.
        viewModel.markEntryRead(b);
        expect("a:000 b:010 c:000 c2:000 d:100");
        viewModel.setBookmarked(1, Collections.singletonList("/d"));
        expect("a:000 b:010 c:000 c2:000 d:101");
        viewModel.setUnread(1, Collections.singletonList("/c"));
        expect("a:000 b:010 c:100 c2:100 d:101");
    }

    @Test
    public void aListChosenAgainLetsTheOneBeforeGo() throws Exception {
        MyApplication app = TestHost.start();
        repository = app.getRepository();
        TestHost.waitFor("the seeded feeds", () -> db(() -> repository.getAllFeeds().size() == 3));
        db(() -> repository.insertArticles(Arrays.asList(row(1, "a", 1000), row(2, "d", 2500))));
        EntryViewModel viewModel = new EntryViewModel(app);
        viewModel.getEntries().observeForever(list -> shown = list);
        // Category 2's list, whose query also reads the feed table, then All items, which reads entries only.
        viewModel.loadEntries(app, 3, 2, false, "");
        TestHost.waitFor("category 2's list", () -> shown != null && shown.size() == 1);
        viewModel.loadEntries(app, 1, 1, false, "");
        TestHost.waitFor("All items", () -> shown.size() == 2);

        // A write to the feed table reloads the category's list only if it is still a source.
        FeedLink feed = db(() -> repository.getFeedById(1));
        db(() -> {
            repository.updateFeed(feed);
            return null;
        });
        long end = System.currentTimeMillis() + 1000;
        TestHost.waitFor("a second", () -> System.currentTimeMillis() > end);
        assertEquals(2, shown.size());
    }

    private static FeedItem row(int feedId, String title, long millis) {
        return new FeedItem(feedId, title, "", "", millis, "/" + title.substring(0, 1), "", "", "", 1, 0, 0);
    }

    /** Waits until the rows show, as title:unread recent bookmarked, the given states. */
    private void expect(String states) throws Exception {
        TestHost.waitFor(states, () -> states.equals(db(() -> {
            StringBuilder text = new StringBuilder();
            for (Long id : ids) {
                FeedItem item = repository.getArticleById(id.intValue());
                text.append(text.length() > 0 ? " " : "").append(item.getTitle()).append(':')
                        .append(item.getIsUnread()).append(item.getIsRecentRead()).append(item.getIsBookmarked());
            }
            return text.toString();
        })));
    }
}
