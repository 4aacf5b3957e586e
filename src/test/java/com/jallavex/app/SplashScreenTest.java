/*
 * Launches the app as its launcher would and checks the first screen. It expects the All items
 * list in the content area, and the drawer with the seeded categories between its fixed entries.
 * It also expects one periodic job, and the list filled by the refresh that runs at launch.
 */
package com.jallavex.app;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import com.evernote.android.job.JobManager;
import com.jallavex.app.ui.activities.MainActivity;
import com.jallavex.app.ui.fragments.EntryListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Rule
    public MainLaunch launch = new MainLaunch();

    @Test
    public void freshLaunchOpensAllItemsWithTheSeededCategoriesAndRefreshesIt() throws Exception {
        MainActivity main = launch.launch();

        assertEquals("All items", main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof EntryListFragment);
        Menu drawer = ((NavigationView) main.findViewById(R.id.main_navigation)).getMenu();
        assertTrue(drawer.findItem(R.id.nav_all_items).isChecked());
        // The categories reach the drawer after the activity is set up, so the main looper keeps
        // running until all ten entries are there before the titles are read.
        TestHost.waitFor("the categories in the drawer", () -> drawer.size() == 10);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.size(); i++) {
            titles.add(String.valueOf(drawer.getItem(i).getTitle()));
        }
        assertEquals(Arrays.asList("All items", "Bookmarks", "Latest", "News", "Technology", "Blog",
                "YouTube", "Radio", "Themes", "Settings"), titles);
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("TAG_PERIODIC_JOB").size());

        // Auto refresh at launch fills All items from every feed.
        RecyclerView list = main.findViewById(R.id.entry_list);
        // Nine is the article total across the three feeds the test feed server serves. waitFor
        // keeps running the main looper so that the refresh can store them and the list can
        // update.
        TestHost.waitFor("the articles of the three feeds", () -> list.getAdapter().getItemCount() == 9);
    }
}
