package com.jallavex.app;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.jallavex.app.util.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rate prompt of the main screen, counted over launches of the app. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    @Rule
    public MainLaunch launch = new MainLaunch();

    /** Launches the app; returns the dialog it showed, or null. */
    private Dialog launch() throws Exception {
        int shown = ShadowDialog.getShownDialogs().size();
        launch.launch();
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
    }

    private void firstLaunchDaysAgo(int days) {
        PreferenceUtils.setFirstLaunchTime(launch.app, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days) - 60000);
    }

    @Test
    public void ratePromptShowsAfterSevenLaunchesAndThreeDays() throws Exception {
        assertNull(launch());
        assertEquals(1, PreferenceUtils.getLaunchCount(launch.app));

        // Six launches, three days since the first: not yet.
        PreferenceUtils.setLaunchCount(launch.app, 5);
        firstLaunchDaysAgo(3);
        assertNull(launch());
        // Seven launches, two days: not yet.
        firstLaunchDaysAgo(2);
        assertNull(launch());
        // Eight launches, three days: the prompt; OK opens the store page and ends the prompts.
        firstLaunchDaysAgo(3);
        Dialog prompt = launch();
        assertNotNull(prompt.findViewById(R.id.rating_bar));
        ((AlertDialog) prompt).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.jallavex.app", shadowOf(launch.app).getNextStartedActivity().getDataString());
        assertFalse(prompt.isShowing());
        assertTrue(PreferenceUtils.isRatePromptSuppressed(launch.app));
        assertNull(launch());
    }
}
