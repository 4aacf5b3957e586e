/*
 * Covers the channel manager reached from the YouTube screen's preference menu: reordering by
 * drag, and deleting after a confirming dialog, each checked first in the stored channels and then
 * in the YouTube screen's tabs. setUp serves the API responses, opens YouTube, accepts the terms,
 * starts the manager for a result and waits for its four rows. The manager is built by hand from
 * the captured intent, so the YouTube screen only hears back when backToTabs hands it a result for
 * that same intent.
 */
package com.jallavex.app.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.jallavex.app.MyApplication;
import com.jallavex.app.R;
import com.jallavex.app.TestHost;
import com.jallavex.app.db.entity.YoutubeTypeEntity;
import com.woxthebox.draglistview.DragListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import standin.youtube.YoutubeApiServer;

import static com.jallavex.app.ui.YoutubeScreens.acceptTerms;
import static com.jallavex.app.ui.YoutubeScreens.openYoutube;
import static com.jallavex.app.TestHost.db;
import static com.jallavex.app.ui.YoutubeScreens.serve;
import static com.jallavex.app.ui.YoutubeScreens.tabs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YoutubeTypeManagerActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MyApplication app;
    private MainActivity main;
    /**
     * The intent the YouTube screen started for a result; backToTabs answers it.
     */
    private ShadowActivity.IntentForResult started;
    /**
     * The manager's drag list; its recycler view holds one row per stored channel.
     */
    private DragListView dragList;

    @Before
    public void setUp() throws Exception {
        serve(folder.getRoot(), null);
        app = TestHost.start();
        main = openYoutube(app);
        acceptTerms(main);
        shadowOf(main).clickMenuItem(R.id.menu_preference);
        started = shadowOf(main).getNextStartedActivityForResult();
        Activity manager = Robolectric.buildActivity(YoutubeTypeManagerActivity.class, started.intent).setup().get();
        dragList = manager.findViewById(R.id.drag_list_view);
        // Four channels at the start, in the order Jallavex Newsroom, Science Lab, Highlights,
        // Explainers.
        TestHost.waitFor("the channel rows", () -> dragList.getRecyclerView().getChildCount() == 4);
    }

    @After
    public void tearDown() throws Exception {
        YoutubeApiServer.stop();
        TestHost.stop();
    }

    @Test
    public void draggingTheThirdChannelToTheTopStoresOrderZeroAndTheTabsFollow() throws Exception {
        View third = dragList.getRecyclerView().getChildAt(2);
        // The vertical middle of the third row, Highlights.
        float y = third.getTop() + third.getHeight() / 2f;
        // The press lands before the long click, so the drag starts from that point.
        touch(MotionEvent.ACTION_DOWN, y);
        third.findViewById(R.id.drag_handle).performLongClick();
        // Moves up in steps of 10 pixels, each followed by 50 ms of test clock, until above the
        // list's top.
        for (float to = y; to > 0; to -= 10) {
            touch(MotionEvent.ACTION_MOVE, to);
        }
        // Releases at y = 1, at the top of the list.
        touch(MotionEvent.ACTION_UP, 1);

        // Highlights moves from third to first; the two rows above it shift down one and
        // Explainers stays last.
        List<String> order = Arrays.asList("Highlights", "Jallavex Newsroom", "Science Lab", "Explainers");
        TestHost.waitFor("the stored order", () -> order.equals(storedTitles()));
        // The moved channel's stored order number is now 0.
        assertEquals(0, (int) db(() -> app.getRepository().getChannel("PLjallavexHighlights00001").getOrderNum()));
        backToTabs();
        TestHost.waitFor("the tabs in the new order", () -> order.equals(tabs(main)));
    }

    @Test
    public void deletingAChannelRemovesItsTab() throws Exception {
        // Row 1 is Science Lab; its delete button opens a dialog that the positive button
        // confirms.
        dragList.getRecyclerView().getChildAt(1).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        List<String> left = Arrays.asList("Jallavex Newsroom", "Highlights", "Explainers");
        // Both the stored channels and the adapter must drop to three.
        TestHost.waitFor("the channel to go", () -> left.equals(storedTitles()) && dragList.getAdapter().getItemCount() == 3);
        backToTabs();
        TestHost.waitFor("its tab to go", () -> left.equals(tabs(main)));
    }

    private void touch(int action, float y) {
        // Down time and event time 0, x fixed at 20, y as given; 50 ms of test clock then runs the
        // drag list's posted work.
        dragList.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private List<String> storedTitles() throws Exception {
        // Titles in the order the repository returns the stored channels.
        return db(() -> app.getRepository().getAllChannels()).stream().map(YoutubeTypeEntity::getTitle).collect(Collectors.toList());
    }

    /** Up from the manager: the YouTube screen gets its result. */
    private void backToTabs() {
        // A cancelled result with no data is enough for the YouTube screen to reload its tabs.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
    }
}
