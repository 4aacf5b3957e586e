/*
 * Checks the main screen's article list against the feeds: refresh filling an empty list,
 * categories from the drawer, bookmarks, search, the long-press actions and mark all as read.
 * Checks read the cards on screen rather than the database: waitForTitles polls until the adapter
 * count and the laid-out children both reach the expected number, with the tall @Config screen
 * letting all nine cards be children at once. A card counts as unread when its title's color
 * equals the theme's appTextColorPrimary. Drawer picks and popup actions are followed by idling
 * the main looper so their posted work has run before the next check.
 */
package com.jallavex.app.ui.fragments;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jallavex.app.MainLaunch;
import com.jallavex.app.R;
import com.jallavex.app.TestHost;
import com.jallavex.app.ui.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article lists as the main screen shows them, filled from the feeds of stubs/feeds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class EntryListFragmentTest {

    /**
     * The three Technology articles, compared as a set since their order is not checked.
     */
    private static final List<String> TECH = Arrays.asList("Phones that last longer",
            "Why your router needs an update", "A week with a paper notebook");

    /**
     * Also provides launch.app, whose preferences a test can set before launching.
     */
    @Rule
    public MainLaunch launch = new MainLaunch();
    private MainActivity main;

    /** Launches the app and waits for the auto refresh to fill All items. */
    private void launchWithArticles() throws Exception {
        main = launch.launch();
        // All items holds nine articles once the auto refresh has stored them.
        waitForTitles(9);
    }

    private RecyclerView list() {
        return main.findViewById(R.id.entry_list);
    }

    private List<String> waitForTitles(int count) throws Exception {
        List<String> titles = new ArrayList<>();
        // The titles are rebuilt on each poll, so the returned list is the one from the poll that
        // matched, in screen order.
        TestHost.waitFor(count + " cards", () -> {
            titles.clear();
            RecyclerView list = list();
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                titles.add(String.valueOf(title(list.getChildAt(i)).getText()));
            }
            // Both counts must match: the adapter's rows and the laid-out children.
            return list != null && list.getAdapter().getItemCount() == count && titles.size() == count;
        });
        return titles;
    }

    private static TextView title(View card) {
        return card.findViewById(R.id.titleTextView);
    }

    private View card(String title) {
        for (int i = 0; i < list().getChildCount(); i++) {
            // contentEquals compares with the CharSequence the view holds.
            if (title.contentEquals(title(list().getChildAt(i)).getText())) {
                return list().getChildAt(i);
            }
        }
        throw new AssertionError("no card " + title);
    }

    private boolean isUnread(String title) {
        TypedValue unread = new TypedValue();
        // The unread color is resolved from the current theme.
        main.getTheme().resolveAttribute(R.attr.appTextColorPrimary, unread, true);
        // Equal to the theme's unread color means unread; any other color counts as read.
        return title(card(title)).getCurrentTextColor() == unread.data;
    }

    private void openDrawerEntry(String title) throws Exception {
        Menu drawer = ((NavigationView) main.findViewById(R.id.main_navigation)).getMenu();
        // Ten drawer items means the categories have loaded.
        TestHost.waitFor("the categories in the drawer", () -> drawer.size() == 10);
        for (int i = 0; i < drawer.size(); i++) {
            if (title.contentEquals(drawer.getItem(i).getTitle())) {
                drawer.performIdentifierAction(drawer.getItem(i).getItemId(), 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** Long-presses the card and picks the action from the popup menu it shows. */
    private void contextAction(String card, String action) {
        card(card).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The long press shows a popup window whose content is a ListView of MenuItems.
        ListView items = (ListView) shadowOf(launch.app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (action.contentEquals(((MenuItem) items.getAdapter().getItem(i)).getTitle())) {
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no action " + action);
    }

    @Test
    public void refreshFillsTheEmptyListFromTheFeedServer() throws Exception {
        // Set before the launch, so no refresh runs and the list starts empty.
        PreferenceManager.getDefaultSharedPreferences(launch.app).edit().putBoolean("auto_refresh", false).commit();
        main = launch.launch();
        View emptyView = main.findViewById(R.id.empty_view);
        // Zero cards: the adapter is empty.
        waitForTitles(0);
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertTrue(list().getVisibility() != View.VISIBLE);

        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        List<String> titles = waitForTitles(9);
        assertEquals(View.GONE, emptyView.getVisibility());
        assertEquals(View.VISIBLE, list().getVisibility());
        assertTrue(titles.containsAll(TECH));
        // The nine include articles outside Technology, such as the library article.
        assertTrue(titles.contains("City library reopens after renovation"));
    }

    @Test
    public void categoryShowsOnlyItsFeedsArticles() throws Exception {
        launchWithArticles();
        openDrawerEntry("Technology");
        assertEquals("Technology", main.getSupportActionBar().getTitle());
        assertEquals(new HashSet<>(TECH), new HashSet<>(waitForTitles(3)));
        // The first category, Latest, is the catch-all: every article.
        openDrawerEntry("Latest");
        waitForTitles(9);
    }

    @Test
    public void bookmarksShowOnlyBookmarkedArticles() throws Exception {
        launchWithArticles();
        contextAction("Why your router needs an update", "Bookmark");
        openDrawerEntry("Bookmarks");
        // Only the bookmarked article is listed.
        assertEquals(Arrays.asList("Why your router needs an update"), waitForTitles(1));
        // The card's bookmark mark is visible in the Bookmarks list too.
        assertEquals(View.VISIBLE, card("Why your router needs an update").findViewById(R.id.bookmark).getVisibility());
    }

    @Test
    public void searchNarrowsTheList() throws Exception {
        launchWithArticles();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("library", true);
        assertEquals(Arrays.asList("City library reopens after renovation"), waitForTitles(1));
        // The query becomes the toolbar's subtitle.
        assertEquals("library", main.getSupportActionBar().getSubtitle());
    }

    @Test
    public void contextActionsChangeTheCard() throws Exception {
        launchWithArticles();
        List<String> titles = waitForTitles(9);
        // The first three cards in screen order, newest first.
        String first = titles.get(0), second = titles.get(1), third = titles.get(2);

        contextAction(first, "Bookmark");
        TestHost.waitFor("the bookmark mark", () -> card(first).findViewById(R.id.bookmark).getVisibility() == View.VISIBLE);
        // The same popup now offers the opposite action.
        contextAction(first, "Remove bookmark");
        TestHost.waitFor("no bookmark mark", () -> card(first).findViewById(R.id.bookmark).getVisibility() == View.GONE);

        contextAction(third, "Mark as read");
        TestHost.waitFor("the card read", () -> !isUnread(third));
        contextAction(third, "Mark as unread");
        TestHost.waitFor("the card unread", () -> isUnread(third));

        // Newest first: the cards above the third are marked read, the third and below stay unread.
        contextAction(third, "Mark above as read");
        TestHost.waitFor("the cards above read", () -> !isUnread(first) && !isUnread(second));
        // The fourth card is below the third, so it stays unread too.
        assertTrue(isUnread(third) && isUnread(titles.get(3)));

        contextAction(third, "Share");
        // The share dialog is a child fragment of the list fragment, under the tag "shareDialog".
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.main_content)
                .getChildFragmentManager().findFragmentByTag("shareDialog"));
    }

    @Test
    public void markAllReadAsksThenClearsTheUnreadState() throws Exception {
        launchWithArticles();
        openDrawerEntry("Technology");
        waitForTitles(3);
        shadowOf(main).clickMenuItem(R.id.action_mark_all_as_read);
        // The menu item first asks for confirmation in a dialog.
        TestHost.waitFor("the question", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is marked before the positive button is pressed.
        assertTrue(isUnread(TECH.get(0)));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // All three Technology cards turn read.
        TestHost.waitFor("the category read", () -> !isUnread(TECH.get(0)) && !isUnread(TECH.get(1)) && !isUnread(TECH.get(2)));

        // Only that category: All items still holds the six other unread articles.
        openDrawerEntry("All items");
        waitForTitles(9);
        int unread = 0;
        for (int i = 0; i < list().getChildCount(); i++) {
            unread += isUnread(String.valueOf(title(list().getChildAt(i)).getText())) ? 1 : 0;
        }
        // 9 articles minus the 3 Technology ones: 6 stay unread.
        assertEquals(6, unread);
    }
}
