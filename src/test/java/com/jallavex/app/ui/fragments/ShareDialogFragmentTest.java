/*
 * Exercises the share sheet and the share dialog that ThemeUtils shows in a plain
 * AppCompatActivity. The shadow package manager is set up to report an activity in the TWITTER
 * target's package that accepts plain-text ACTION_SEND. Each flow walks the dialog's decor view to
 * find its GridView, long-presses and taps items by their ShareTarget ordinal, and reads the
 * intents the shadow application recorded as started. The static find helper is shared with
 * ThemePickerDialogFragmentTest.
 */
package com.jallavex.app.ui.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jallavex.app.MyApplication;
import com.jallavex.app.R;
import com.jallavex.app.TestHost;
import com.jallavex.app.common.model.ShareTarget;
import com.jallavex.app.util.ThemeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogFragmentTest {

    private static final String LINK = "http://localhost/first-post";

    private MyApplication app;

    @Before
    public void setUp() {
        app = TestHost.start();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    @Test
    public void tappedTargetGetsTheArticleAndTheBuiltLink() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // The component, together with a SEND filter for the DEFAULT category and text/plain,
        // makes a query for plain-text sends resolve to the TWITTER target's package.
        ComponentName twitter = new ComponentName(ShareTarget.TWITTER.getPackageName(), "Share");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(twitter);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(twitter, send);

        // The list's share sheet (EntryListFragment's bundle): the link goes to the tapped app.
        ThemeUtils.showShareSheet(activity, activity.getSupportFragmentManager(),
                ThemeUtils.createShareBundle("First post", LINK, "", "", ""));
        GridView grid = shownGrid();
        // There is one grid child per ShareTarget value, so child index equals ordinal, which tap
        // and longPress depend on.
        assertEquals(ShareTarget.values().length, grid.getChildCount());
        // A long press names the target and shares nothing.
        longPress(grid, ShareTarget.TWITTER);
        assertEquals("Twitter", ShadowToast.getTextOfLatestToast());
        // The long press started no activity, so nothing was shared.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The dialog stays open after a long press, so the tap that follows still reaches the same
        // grid.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(grid, ShareTarget.TWITTER);
        Intent sent = shadowOf(app).getNextStartedActivity();
        // The tap sends straight to the target's package, with the bare link as text and the app
        // name as subject.
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(ShareTarget.TWITTER.getPackageName(), sent.getPackage());
        assertEquals(LINK, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(app.getString(R.string.app_name), sent.getStringExtra(Intent.EXTRA_SUBJECT));

        // The reader's share (EntryDetailFragment's bundle): a long press names the target; with deep
        // links on, a tap builds the item's dynamic link and shares it with the title.
        ThemeUtils.showShareDialog(activity, activity.getSupportFragmentManager(),
                ThemeUtils.createShareBundle("First post", LINK, "", LINK, ""));
        // shownGrid takes the latest dialog, which is now the share dialog rather than the earlier
        // sheet.
        grid = shownGrid();
        longPress(grid, ShareTarget.ANDROID);
        assertEquals("More", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(grid, ShareTarget.ANDROID);
        // Run queued main-looper work so that an activity started after the tap, rather than
        // during it, is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        sent = shadowOf(app).getNextStartedActivity();
        // The ANDROID target wraps the send in a chooser, and the real send intent is carried in
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        Intent chosen = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("First post", chosen.getStringExtra(Intent.EXTRA_SUBJECT));
        // Uri.encode percent-encodes the link's reserved characters, so ':' becomes %3A and '/'
        // becomes %2F within the query value.
        assertEquals("https://jallavex.page.link/?link=" + Uri.encode(LINK), chosen.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static void tap(GridView grid, ShareTarget target) {
        // The ordinal is passed as both position and id, so the dialog's item-click listener sees
        // the same value whichever one it reads.
        grid.performItemClick(grid.getChildAt(target.ordinal()), target.ordinal(), target.ordinal());
    }

    /** A finger held on the target past the long-press time, then lifted. */
    private static void longPress(GridView grid, ShareTarget target) {
        View item = grid.getChildAt(target.ordinal());
        // getLeft and getTop are relative to the grid, so this is the item's centre in the
        // coordinates the grid's touch dispatch expects.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState; the down event
        // uses the same time for both.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the paused main looper by one second moves past the platform long-press
        // timeout, so the pending long-press check fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up event keeps the original downTime, so the grid treats it as the end of the same
        // gesture.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GridView shownGrid() {
        // Run pending main-looper work so that a dialog shown through the fragment manager is
        // attached before its window is read.
        shadowOf(Looper.getMainLooper()).idle();
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Searches depth-first and returns the first GridView in child order, or null if there is
     * none. The loop condition rechecks instanceof, so for a leaf that is not a ViewGroup the loop
     * body never runs.
     */
    static GridView find(View view) {
        if (view instanceof GridView) return (GridView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView grid = find(((ViewGroup) view).getChildAt(i));
            if (grid != null) return grid;
        }
        return null;
    }
}
