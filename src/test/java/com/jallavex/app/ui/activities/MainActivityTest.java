/*
 * Launches the main screen through the MainLaunch rule and picks four drawer entries in turn,
 * checking what each opens: YouTube and Radio put their fragment in main_content and set the
 * toolbar title, Themes shows a dialog fragment tagged "themePicker", and Settings starts
 * SettingsActivity. After each fragment-changing pick the main looper is idled, so posted fragment
 * work has run before the check.
 */
package com.jallavex.app.ui.activities;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.jallavex.app.MainLaunch;
import com.jallavex.app.R;
import com.jallavex.app.TestHost;
import com.jallavex.app.ui.fragments.RadioPlayerFragment;
import com.jallavex.app.ui.fragments.ThemePickerDialogFragment;
import com.jallavex.app.ui.fragments.YoutubeListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public MainLaunch launch = new MainLaunch();

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        MainActivity main = launch.launch();
        Menu drawer = ((NavigationView) main.findViewById(R.id.main_navigation)).getMenu();

        drawer.performIdentifierAction(R.id.nav_youtube, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(main) instanceof YoutubeListFragment);
        assertEquals("YouTube", main.getSupportActionBar().getTitle());

        drawer.performIdentifierAction(R.id.nav_radio, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(main) instanceof RadioPlayerFragment);
        assertEquals("Radio", main.getSupportActionBar().getTitle());
        // String.valueOf would give "null" for a null subtitle, so this passes only for an empty
        // one.
        assertEquals("", String.valueOf(main.getSupportActionBar().getSubtitle()));

        drawer.performIdentifierAction(R.id.nav_themes, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("themePicker") instanceof ThemePickerDialogFragment);

        drawer.performIdentifierAction(R.id.nav_settings, 0);
        // Settings opens an activity: the check reads the started intent's class without building
        // it.
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static Fragment screen(MainActivity main) {
        // Whatever fragment currently fills the main content container.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }
}
