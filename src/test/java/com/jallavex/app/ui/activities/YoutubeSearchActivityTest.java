/*
 * Runs a YouTube search end to end against a local API server: serve writes the responses under a
 * temporary folder, openYoutube and acceptTerms bring up the YouTube screen, and the toolbar's
 * search item starts YoutubeSearchActivity, which the test builds from the captured intent. The
 * results come in pages: 20 first, then the rest once the last row is reached.
 */
package com.jallavex.app.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.jallavex.app.R;
import com.jallavex.app.TestHost;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.youtube.YoutubeApiServer;

import static com.jallavex.app.ui.YoutubeScreens.acceptTerms;
import static com.jallavex.app.ui.YoutubeScreens.openYoutube;
import static com.jallavex.app.ui.YoutubeScreens.serve;
import static com.jallavex.app.ui.YoutubeScreens.title;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YoutubeSearchActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        // The API server is stopped before the host.
        YoutubeApiServer.stop();
        TestHost.stop();
    }

    @Test
    public void aSearchListsMatchingVideosAndPagesOn() throws Exception {
        // 25 "News video" titles and one other
        serve(folder.getRoot(), "Weather report");
        // The YouTube screen is opened on the application that TestHost.start returns.
        MainActivity main = openYoutube(TestHost.start());
        acceptTerms(main);
        shadowOf(main).clickMenuItem(R.id.action_search);
        YoutubeSearchActivity search = Robolectric.buildActivity(YoutubeSearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((SearchView) search.findViewById(R.id.youtube_search_view)).setQuery("news video", true);

        RecyclerView results = search.findViewById(R.id.youtube_search_list);
        // 20 of the 25 matching videos arrive first; waiting for a laid-out child too means
        // title() can read row 0.
        TestHost.waitFor("the first page", () -> results.getAdapter().getItemCount() == 20 && results.getChildCount() > 0);
        assertEquals("News video 0", title(results, 0));
        // Index 19 is the last row of the first page; reaching it loads the next page.
        results.scrollToPosition(19);
        // 20 + 5: the second page holds the remaining matches.
        TestHost.waitFor("the next page", () -> results.getAdapter().getItemCount() == 25);
    }
}
