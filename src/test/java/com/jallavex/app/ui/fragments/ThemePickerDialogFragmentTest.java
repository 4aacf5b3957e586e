/*
 * Opens the theme picker from MainActivity's navigation drawer and checks that only the LIGHT item
 * shows its icon. It then picks TEAL and checks that the choice is stored by name and that the
 * activity comes back with the teal toolbar colour. An ActivityController is used so the test can
 * reach the instance that replaces the first one.
 */
package com.jallavex.app.ui.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.GridView;

import com.jallavex.app.MyApplication;
import com.jallavex.app.R;
import com.jallavex.app.TestHost;
import com.jallavex.app.core.theme.AppTheme;
import com.jallavex.app.ui.activities.MainActivity;
import com.jallavex.app.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemePickerDialogFragmentTest {

    private MyApplication app;

    @Before
    public void setUp() {
        app = TestHost.start();
        // The preference is committed synchronously, before the activity is built, so the screen
        // starts without automatic refreshing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_refresh", false).commit();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    @Test
    public void pickedThemeIsStoredAndTheRecreatedScreenUsesIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((NavigationView) main.findViewById(R.id.main_navigation)).getMenu().performIdentifierAction(R.id.nav_themes, 0);
        // Run posted work so that the picker dialog is showing before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = ShareDialogFragmentTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(AppTheme.values().length, grid.getChildCount());
        for (AppTheme theme : AppTheme.values()) {
            // On a fresh start, the icon is VISIBLE only on the LIGHT item and GONE on every other
            // item.
            assertEquals(theme == AppTheme.LIGHT ? View.VISIBLE : View.GONE,
                    grid.getChildAt(theme.ordinal()).findViewById(R.id.icon).getVisibility());
        }

        int teal = AppTheme.TEAL.ordinal();
        // The ordinal serves as child index, position and id, matching the grid's
        // one-item-per-AppTheme layout.
        grid.performItemClick(grid.getChildAt(teal), teal, teal);
        shadowOf(Looper.getMainLooper()).idle();
        // The theme is stored under its enum constant name.
        assertEquals("TEAL", PreferenceUtils.getThemeName(app));
        // controller.get() now returns a different instance, so picking a theme recreated the
        // activity.
        assertNotSame(main, controller.get());
        View toolbar = controller.get().findViewById(R.id.toolbar);
        // The cast assumes the new toolbar's background is a ColorDrawable; its colour must be the
        // teal primary resource.
        assertEquals(ContextCompat.getColor(app, R.color.theme_teal_primary), ((ColorDrawable) toolbar.getBackground()).getColor());
    }
}
