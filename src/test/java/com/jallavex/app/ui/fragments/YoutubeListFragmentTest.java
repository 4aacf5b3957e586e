/*
 * Checks the YouTube terms dialog on MainActivity, with YoutubeApiServer serving data written into
 * a temporary folder. Before the terms are accepted, the dialog is showing and no tabs exist.
 * After declining, picking YouTube again and accepting, the acceptance is stored and one tab
 * appears for each seeded channel and playlist, in the listed order.
 */
package com.jallavex.app.ui.fragments;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.jallavex.app.MyApplication;
import com.jallavex.app.TestHost;
import com.jallavex.app.ui.activities.MainActivity;
import com.jallavex.app.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import standin.youtube.YoutubeApiServer;

import static com.jallavex.app.ui.YoutubeScreens.acceptTerms;
import static com.jallavex.app.ui.YoutubeScreens.openYoutube;
import static com.jallavex.app.ui.YoutubeScreens.pickYoutube;
import static com.jallavex.app.ui.YoutubeScreens.serve;
import static com.jallavex.app.ui.YoutubeScreens.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class YoutubeListFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        // The server is started before TestHost.start, so it is already answering when the app
        // comes up.
        serve(folder.getRoot(), null);
        app = TestHost.start();
    }

    @After
    public void tearDown() throws Exception {
        // The server is stopped before the app, the reverse of the order used in setUp.
        YoutubeApiServer.stop();
        TestHost.stop();
    }

    @Test
    public void acceptingTheTermsShowsOneTabPerSeededChannelAndPlaylist() throws Exception {
        MainActivity main = openYoutube(app);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Until the terms are accepted, no tabs are built.
        assertEquals(Collections.emptyList(), tabs(main));

        // Declined, then YouTube picked again: the first screen's listener must not hear the accept.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pickYoutube(main);
        acceptTerms(main);
        assertTrue(PreferenceUtils.isPolicyAccepted(app));
        // The four names are compared in tab order, so a reordering fails the test just as a
        // missing tab would.
        assertEquals(Arrays.asList("Jallavex Newsroom", "Science Lab", "Highlights", "Explainers"), tabs(main));
    }
}
