/*
 * Each test starts with the YouTube screen open, the terms accepted and the first tab's video list
 * holding 20 rows, served by YoutubeApiServer from the temporary folder. The tests then check
 * loading past the first 20 rows, reloading through the refresh menu item, and the view intent for
 * a tapped video.
 */
package com.jallavex.app.ui.fragments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.jallavex.app.R;
import com.jallavex.app.TestHost;
import com.jallavex.app.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.youtube.YoutubeApiServer;

import static com.jallavex.app.ui.YoutubeScreens.acceptTerms;
import static com.jallavex.app.ui.YoutubeScreens.openYoutube;
import static com.jallavex.app.ui.YoutubeScreens.serve;
import static com.jallavex.app.ui.YoutubeScreens.title;
import static com.jallavex.app.ui.YoutubeScreens.videoList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YoutubeVideosFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        serve(folder.getRoot(), null);
        main = openYoutube(TestHost.start());
        acceptTerms(main);
        list = videoList(main, 20);
        // The adapter may hold data before any row is laid out, so wait for attached children
        // before reading titles.
        TestHost.waitFor("the rows", () -> list.getChildCount() > 0);
    }

    @After
    public void tearDown() throws Exception {
        YoutubeApiServer.stop();
        TestHost.stop();
    }

    @Test
    public void aTabListsTwentyVideosAndLoadsTheRestAtTheEnd() throws Exception {
        assertEquals("News video 0", title(list, 0));
        // Scrolling to index 19, the twentieth and last loaded row, reaches the end of the first
        // page.
        list.scrollToPosition(19);
        // 25 is the count the list is expected to reach once the next page is added.
        videoList(main, 25);
    }

    @Test
    public void refreshReloadsTheVideos() throws Exception {
        // The data is served again with "Breaking news", which the wait below expects as the first
        // row after the refresh.
        serve(folder.getRoot(), "Breaking news");
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // The item count must still be 20, so the refresh replaces the first page instead of
        // appending to it.
        TestHost.waitFor("the new video on top", () -> list.getAdapter().getItemCount() == 20
                && list.getChildCount() > 0 && "Breaking news".equals(title(list, 0)));
    }

    @Test
    public void openingAVideoStartsTheViewingIntentForItsId() {
        // Forget any activities started during setUp, so the next recorded intent is the one from
        // this tap.
        shadowOf(main).clearNextStartedActivities();
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The video id travels in the "v" query parameter of the data URI.
        assertEquals("news0", intent.getData().getQueryParameter("v"));
    }
}
