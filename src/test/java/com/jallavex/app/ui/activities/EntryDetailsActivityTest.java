/*
 * Drives the article pager (EntryDetailsActivity) and the single-article screen from the main
 * screen's list, and checks what they show and change: the "N/8" subtitle, read marks on swiping,
 * volume-key paging, related posts, sharing, font size, social links and the bottom banner. setUp
 * seeds three categories, two feeds and the eight ARTICLES rows, starts a MockWebServer for the
 * images and turns auto refresh off, and only then builds MainActivity, so the list loads just the
 * seeded rows. Each test taps a row through tap or openFromList and builds the started activity
 * itself from the captured intent. Loads, writes and image fetches finish after the call that
 * starts them, so checks poll with TestHost.waitFor.
 */
package com.jallavex.app.ui.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.jallavex.app.AppSettings;
import com.jallavex.app.MyApplication;
import com.jallavex.app.R;
import com.jallavex.app.TestHost;
import com.jallavex.app.db.entity.Category;
import com.jallavex.app.db.entity.FeedItem;
import com.jallavex.app.db.entity.FeedLink;
import com.jallavex.app.ui.adapter.ArticleAdapter;
import com.jallavex.app.ui.fragments.EntryListFragment;
import com.jallavex.app.util.PreferenceUtils;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jallavex.app.TestHost.db;

/**
 * Reading articles as the app joins it: MainActivity's article list opens the pager
 * (EntryDetailsActivity) on the tapped article. Two categories (2, 3) hold eight articles, one an
 * hour older than the next; the image server answers /img/N with an image 10+N pixels wide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class EntryDetailsActivityTest {

    // title, category, is_unread, is_recent_read, is_bookmarked; article N is N hours old.
    private static final Object[][] ARTICLES = {
            {"Apple pie", 2, 1, 0, 1}, {"Budget news", 3, 0, 0, 0}, {"Apple phone", 2, 1, 0, 0},
            {"Garden tips", 2, 1, 0, 0}, {"Apple stock", 3, 1, 0, 0}, {"Cider apple", 2, 0, 1, 1},
            {"Weather", 3, 0, 0, 1}, {"Old recipe", 2, 0, 0, 0}};

    // All items, Bookmarks and the list of category 2, as the drawer opens them.
    private static final int[] LISTS = {R.id.nav_all_items, R.id.nav_bookmarks, 2};

    /**
     * The application from TestHost.start; its repository is read and written inside db(...).
     */
    private MyApplication app;
    /**
     * Serves every article image; each seeded row's image URL points here.
     */
    private MockWebServer images;
    /**
     * The launched main screen whose list and drawer the tests drive; set only at the end of
     * setUp.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = TestHost.start();
        images = new MockWebServer();
        images.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // substring(5) drops the five characters of "/img/", leaving N: "/img/3" gives 3
                // and a PNG 13 pixels wide, which is why the image checks expect 13 for article 3.
                int n = Integer.parseInt(request.getPath().substring(5));
                return new MockResponse().setBody(new Buffer().write(png(10 + n)));
            }
        });
        // The server runs before the rows are built, so the image URLs written below carry its
        // port.
        images.start();
        // The list's refresh at launch would fetch the feeds: not this test's job.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_refresh", false).commit();
        // db returns the block's result, so the seed is in place before the activity below is
        // built and its list's first load sees all eight rows.
        db(() -> {
            List<Category> categories = new ArrayList<>();
            // Ids 1 to 3, with category id at index id - 1; category 1 gets no feed or article.
            for (int id = 1; id <= 3; id++) {
                categories.add(new Category());
                categories.get(id - 1).setId(id);
            }
            app.getRepository().getDatabase().getCategoryDao().insertCategories(categories);
            app.getRepository().getDatabase().getFeedDao().insertFeeds(Arrays.asList(
                    new FeedLink(2, 2, "Feed 2", "http://localhost/2", ""),
                    new FeedLink(3, 3, "Feed 3", "http://localhost/3", "")));
            List<FeedItem> items = new ArrayList<>();
            // Read once, so article N is exactly N hours older than this instant: article 3 gets
            // now - 10,800,000 ms and shows "3 hours ago".
            long now = System.currentTimeMillis();
            for (int n = 1; n <= ARTICLES.length; n++) {
                Object[] a = ARTICLES[n - 1];
                // The three trailing ints are the row's is_unread, is_recent_read and
                // is_bookmarked flags; the author, link and image URL all carry N, so a page can
                // be matched to its article.
                items.add(new FeedItem(n, (int) a[1], (String) a[0], "Author " + n, "", now - n * 3600000L,
                        "http://localhost/article/" + n, images.url("/img/" + n).toString(), "<p>Body " + n + "</p>",
                        "", (int) a[2], (int) a[3], (int) a[4]));
            }
            return app.getRepository().insertArticles(items);
        });
        // Built last, after the seed and the auto_refresh switch; setup() takes the activity
        // through create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // The server is shut before the host is stopped.
        images.shutdown();
        TestHost.stop();
    }

    @Test
    public void tappingTheThirdArticleOpensThePagerOnItAndSwipingMarksTheNextRead() throws Exception {
        // All items lists newest first, so row 2 is article 3, "Apple phone", and the pager opens
        // on index 2.
        EntryDetailsActivity details = openFromList(2);
        assertEquals("All items", details.getSupportActionBar().getTitle());
        // The subtitle is the page index plus one over the list's count: index 2 of 8 gives "3/8".
        assertEquals("3/8", details.getSupportActionBar().getSubtitle());
        assertEquals("Apple phone", text(page(details), R.id.entry_detail_title));

        ((ViewPager) details.findViewById(R.id.view_pager)).setCurrentItem(3);
        // Index 3 is article 4, "Garden tips".
        TestHost.waitFor("the fourth page", () -> "Garden tips".equals(text(page(details), R.id.entry_detail_title)));
        assertEquals("4/8", details.getSupportActionBar().getSubtitle());
        // Article 4 was unread (flag 1); landing on its page writes the read mark, which shows up
        // later.
        TestHost.waitFor("the fourth article marked read", () -> isUnread(4) == 0);
        // Article 5 has not been shown yet, so it stays unread.
        assertEquals(1, isUnread(5));
        // The stored last read position is the page index 3, not the article id 4.
        assertEquals(3, PreferenceUtils.getLastReadPosition(app, 1));

        // The volume keys page only when the setting is on.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // The volume_key_navigation setting is off here, so the key leaves the page at 4/8.
        details.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
        assertEquals("4/8", details.getSupportActionBar().getSubtitle());
        // commit writes at once, so the next key press already reads the setting as on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("volume_key_navigation", true).commit();
        // Volume down moves one page forward: index 4, article 5.
        details.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
        TestHost.waitFor("the fifth page", () -> "Apple stock".equals(text(page(details), R.id.entry_detail_title)));
        assertEquals("5/8", details.getSupportActionBar().getSubtitle());

        // On the first article there is no page before it: volume up is taken and stays there.
        EntryDetailsActivity first = openFromList(0);
        // true means the key was consumed even though no page lies before index 0.
        assertTrue(first.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Runs any posted page change, so a move, had one been queued, would show in the subtitle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/8", first.getSupportActionBar().getSubtitle());
    }

    @Test
    public void aPageShowsTheArticleAndItsRelatedPostsWhichOpenTheirArticle() throws Exception {
        // The page of article 3, which is in category 2.
        EntryDetailsActivity details = openFromList(2);
        View page = page(details);
        assertEquals("Author 3", text(page, R.id.entry_detail_author));
        // Article 3 was published three hours before the seed ran.
        assertEquals("3 hours ago", text(page, R.id.entry_detail_date));
        // trim drops the whitespace the rendered paragraph may carry around "Body 3".
        assertEquals("Body 3", text(page, R.id.entry_detail_content).trim());
        // 10 + 3 pixels: the image came from /img/3.
        assertEquals(13, waitForImage(page.findViewById(R.id.entry_detail_image)));

        // Related: the other articles of its category, newest first.
        ViewPager related = page.findViewById(R.id.entry_detail_related_pager);
        // Category 2 holds articles 1, 3, 4, 6 and 8; leaving out article 3 itself gives four
        // related posts.
        assertEquals(4, related.getAdapter().getCount());
        View card = related.getChildAt(0);
        // Article 1 is the newest of the four, so it comes first.
        assertEquals("Apple pie", text(card, R.id.titleTextView));
        card.findViewById(R.id.viewRoot).performClick();
        // getNextStartedActivity hands over the intent the click started and clears it, so later
        // reads see only newer intents.
        Intent intent = shadowOf(details).getNextStartedActivity();
        // The related article opens in EntryDetailActivity, the single-article screen, not in the
        // pager.
        EntryDetailActivity single = Robolectric.buildActivity(EntryDetailActivity.class, intent).setup().get();
        TestHost.waitFor("the related article", () -> "Apple pie".equals(text(single.findViewById(R.id.entry_detail_fragment), R.id.entry_detail_title)));

        shadowOf(details).clickMenuItem(R.id.menu_share);
        shadowOf(Looper.getMainLooper()).idle();
        // The share dialog is a child fragment of the visible page, found by its tag.
        Fragment share = currentFragment(details).getChildFragmentManager().findFragmentByTag("deepLinkShareDialog");
        // Subject and body come from the pager's page, article 3: its title and its link.
        assertEquals("Apple phone", share.getArguments().getString("shareSubject"));
        assertEquals("http://localhost/article/3", share.getArguments().getString("shareBody"));
    }

    @Test
    public void aNewFontSizeRedrawsTheOpenPagesLarger() throws Exception {
        EntryDetailsActivity details = openFromList(2);
        // The content's size under the stored setting, before any change.
        float before = ((TextView) page(details).findViewById(R.id.entry_detail_content)).getTextSize();

        shadowOf(details).clickMenuItem(R.id.menu_font_size);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // The choice is stored as its position, as a string.
        assertEquals("3", PreferenceUtils.getFontSize(app));
        // Choice "3" is expected at 23sp; scaledDensity turns that into pixels, as the TextView
        // reports them.
        float px = 23 * details.getResources().getDisplayMetrics().scaledDensity;
        // Polls until the open page is redrawn at that exact size; both sides come from the same
        // float product.
        TestHost.waitFor("the larger text", () -> text(page(details), R.id.entry_detail_content) != null
                && ((TextView) page(details).findViewById(R.id.entry_detail_content)).getTextSize() == px);
        // The redrawn size must be larger than the one read before.
        assertTrue(px > before);
    }

    @Test
    public void theSingleLayoutShowsTheArticleUnderItsImage() throws Exception {
        // AppSettings.isSingleLayoutEnabled() is fixed in this build, so the list's intent gets
        // what the list adds in the single layout: the other screen and the article's image.
        Intent intent = tap(2).setClass(app, EntryDetailActivity.class)
                .putExtra("entry_image_url", adapter().getArticle(2).getImage()).putExtra("is_single_layout", true);
        // Built from the intent by hand, like the pager elsewhere.
        EntryDetailActivity single = Robolectric.buildActivity(EntryDetailActivity.class, intent).setup().get();
        View article = single.findViewById(R.id.entry_detail_fragment);
        TestHost.waitFor("the article", () -> "Apple phone".equals(text(article, R.id.entry_detail_title)));
        // The backdrop holds article 3's image, 13 pixels wide.
        assertEquals(13, waitForImage(single.findViewById(R.id.backdrop)));
        // The page's own image view is GONE, so the image shows only in the backdrop.
        assertEquals(View.GONE, article.findViewById(R.id.entry_detail_image).getVisibility());
    }

    @Test
    public void theSocialButtonsOpenTheirPages() throws Exception {
        EntryDetailsActivity details = openFromList(2);
        // buttons[i] and urls[i] belong together.
        int[] buttons = {R.id.google_btn, R.id.instagram_btn, R.id.twitter_btn, R.id.youtube_btn};
        String[] urls = {AppSettings.getGoogleUrl(), AppSettings.getInstagramUrl(), AppSettings.getTwitterUrl(),
                AppSettings.getYoutubeUrl()};
        for (int i = 0; i < buttons.length; i++) {
            // Each click starts a VIEW intent; reading it below also clears it, so each round sees
            // only its own button's intent.
            page(details).findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(details).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(urls[i], intent.getDataString());
        }
    }

    @Test
    public void withAdsOnTheListGoesThroughTheAdAdapterAndAnArticleHoldsTheBannerStandIn() throws Exception {
        // The 4000dp tall screen from @Config lets all eight rows be laid out as children at once.
        TestHost.waitFor("the list", () -> list() != null && list().getChildCount() == ARTICLES.length);
        // The adapter on screen is the ad adapter, which wraps the list's own ArticleAdapter (read
        // by adapter()).
        assertTrue(list().getAdapter() instanceof MoPubRecyclerAdapter);
        for (int row = 0; row < ARTICLES.length; row++) {
            // Rows follow ARTICLES order, since article 1 is the newest and each next one is an
            // hour older.
            assertEquals(ARTICLES[row][0], text(list().getChildAt(row), R.id.titleTextView));
        }
        ViewGroup banner = openFromList(2).findViewById(R.id.bannerLayoutBottom);
        // The pager's bottom banner layout holds exactly one view, an AdView.
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    /** Every branch of the pager's id list: entries mode, oldest first, the list, a search. */
    @Test
    public void thePagerPagesTheListsArticlesInItsOrderUnderEverySetting() throws Exception {
        // Two modes times two orders times three lists: twelve pager checks, then two searches.
        for (String mode : new String[]{"unread_entries", "all_entries"}) {
            for (boolean oldestFirst : new boolean[]{false, true}) {
                // commit so the list opened next reads the new settings.
                PreferenceManager.getDefaultSharedPreferences(app).edit().putString("entries_mode", mode)
                        .putBoolean("oldest_first", oldestFirst).commit();
                for (int list = 0; list < LISTS.length; list++) {
                    openDrawerEntry(LISTS[list]);
                    // The message names the mode, the order and the index into LISTS, so a failure
                    // shows which case broke.
                    assertPagerPagesTheList(mode + (oldestFirst ? ", oldest first, " : ", ") + list);
                }
            }
        }
        // Searches in All items (index 0) and Bookmarks (index 1), under the last settings of the
        // loops above.
        for (int list = 0; list < 2; list++) {
            openDrawerEntry(LISTS[list]);
            MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
            search.expandActionView();
            ((SearchView) search.getActionView()).setQuery("apple", true);
            // Titles containing "apple", case ignored: four of the eight in All items (Apple pie,
            // Apple phone, Apple stock, Cider apple) and two of the three bookmarked (Apple pie,
            // Cider apple).
            int found = list == 1 ? 2 : 4;
            TestHost.waitFor("the search results", () -> adapter().getItemCount() == found);
            assertPagerPagesTheList("search in list " + list);
        }
    }

    /**
     * Reads the article ids in the list's row order, opens the pager on row 0, and asserts that
     * the pager's pages carry the same ids in the same order.
     */
    private void assertPagerPagesTheList(String setting) throws Exception {
        TestHost.waitFor("the list", () -> list() != null && adapter().getItemCount() > 0);
        List<Integer> listIds = new ArrayList<>();
        // From the list's own adapter, because the adapter on screen may wrap it.
        for (int i = 0; i < adapter().getItemCount(); i++) {
            listIds.add(adapter().getArticle(i).getId());
        }
        EntryDetailsActivity details = openFromList(0);
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) details.findViewById(R.id.view_pager)).getAdapter();
        List<Integer> pagerIds = new ArrayList<>();
        for (int i = 0; i < pages.getCount(); i++) {
            // getItem builds the page fragment for index i; its arguments name the article under
            // "entry_id".
            pagerIds.add(pages.getItem(i).getArguments().getInt("entry_id"));
        }
        assertEquals(setting, listIds, pagerIds);
        // Let the opened article's read mark land before the next list loads.
        TestHost.waitFor("the read mark", () -> isUnread(listIds.get(0)) == 0);
        details.finish();
    }

    /** Taps the list's row and returns the intent the list starts. */
    private Intent tap(int row) throws Exception {
        TestHost.waitFor("the list", () -> list() != null && list().getChildCount() > row);
        // The click runs the list's row handler, which starts the next screen.
        list().getChildAt(row).performClick();
        // Robolectric records the started intent but launches nothing; callers build the activity
        // from it.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Returns only once the first page shows a non-empty title.
     */
    private EntryDetailsActivity openFromList(int row) throws Exception {
        EntryDetailsActivity details = Robolectric.buildActivity(EntryDetailsActivity.class, tap(row)).setup().get();
        TestHost.waitFor("the first page", () -> text(page(details), R.id.entry_detail_title) != null);
        return details;
    }

    private void openDrawerEntry(int id) throws Exception {
        NavigationView drawer = main.findViewById(R.id.main_navigation);
        // The category entries are added after a later load, so the drawer is polled until the id
        // is present.
        TestHost.waitFor("the categories in the drawer", () -> drawer.getMenu().findItem(id) != null);
        // Runs the drawer's selection handler as a tap would; idling the main looper then runs the
        // work it posts.
        drawer.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        // Null until the list fragment has put its view in place; callers check for that.
        return main.findViewById(R.id.entry_list);
    }

    /** The list's own adapter, which the ad adapter on screen wraps. */
    private ArticleAdapter adapter() throws Exception {
        // The field is private, so it is read by reflection; if it is renamed, getDeclaredField
        // throws NoSuchFieldException.
        Field entryAdapter = EntryListFragment.class.getDeclaredField("entryAdapter");
        entryAdapter.setAccessible(true);
        return (ArticleAdapter) entryAdapter.get(main.getSupportFragmentManager().findFragmentById(R.id.main_content));
    }

    private static Fragment currentFragment(EntryDetailsActivity details) {
        // The pages are child fragments of the fragment tagged "viewpager"; the shown one is the
        // one whose user-visible hint is true.
        for (Fragment page : details.getSupportFragmentManager().findFragmentByTag("viewpager").getChildFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                return page;
            }
        }
        // No visible page yet: page() then gives null and text() null, so polls keep waiting.
        return null;
    }

    private static View page(EntryDetailsActivity details) {
        Fragment page = currentFragment(details);
        return page != null ? page.getView() : null;
    }

    /** The text of a view, or null before it is set. */
    private static String text(View parent, int id) {
        TextView view = parent != null ? parent.findViewById(id) : null;
        // A missing parent, a missing view and empty text all give null, so a poll on it keeps
        // waiting until text is set.
        return view != null && view.length() > 0 ? view.getText().toString() : null;
    }

    /**
     * Waits for Picasso to show its image and returns the image's width. Picasso hands its results
     * on in batches 200 ms apart, so the clock, which only the test moves, goes on while it waits.
     */
    private static int waitForImage(ImageView view) throws Exception {
        TestHost.waitFor("the image", () -> {
            // Moves the test clock 50 ms on each poll, so Picasso's batched results are handed to
            // the view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return view.getDrawable() instanceof BitmapDrawable;
        });
        // An image that arrived must also be visible.
        assertEquals(View.VISIBLE, view.getVisibility());
        // The width tells which /img/N the view loaded.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    /**
     * An 8-pixel-tall RGB PNG of the given width; only the width is checked.
     */
    private static byte[] png(int width) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        } catch (java.io.IOException ignored) {
        }
        return out.toByteArray();
    }

    /** The article's is_unread. */
    private int isUnread(int id) throws Exception {
        // Reads the row anew on each call, so polls see the mark once it is written.
        return db(() -> app.getRepository().getArticleById(id)).getIsUnread();
    }
}
