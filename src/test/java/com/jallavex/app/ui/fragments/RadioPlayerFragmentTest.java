/*
 * Drives MainActivity's radio screen under Robolectric through a start that fails, a start that
 * plays and a stop. After each click it checks the "playback" and station entries in the default
 * shared preferences and the state of the shadow media player. setUp turns auto refresh off before
 * any activity exists and records each created player's shadow, so the test reads the player the
 * screen made. The last step checks that a radio screen left behind no longer reacts to the
 * player's stop broadcast.
 */
package com.jallavex.app.ui.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.jallavex.app.R;
import com.jallavex.app.TestHost;
import com.jallavex.app.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

@RunWith(RobolectricTestRunner.class)
public class RadioPlayerFragmentTest {

    /**
     * A one-slot array lets the create listener lambda assign to it. Each new player overwrites
     * the slot, so it always holds the most recently created shadow.
     */
    private final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];

    @Before
    public void setUp() {
        // TestHost.start returns the application, which serves as the context here. commit writes
        // synchronously, so the flag is stored before MainActivity is built.
        PreferenceManager.getDefaultSharedPreferences(TestHost.start()).edit().putBoolean("auto_refresh", false).commit();
        // The create listener is static on ShadowMediaPlayer, so it outlives this test unless
        // tearDown clears it.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the static listener keeps later tests from writing into this instance's array.
        ShadowMediaPlayer.setCreateListener(null);
        TestHost.stop();
    }

    @Test
    public void playStartsTheStationAndStopStopsIt() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.main_navigation)).getMenu().performIdentifierAction(R.id.nav_radio, 0);
        // The fragment swap is not immediate, so poll until the playback button is in the view
        // tree.
        TestHost.waitFor("the radio screen", () -> main.findViewById(R.id.player_playback_button) != null);
        SharedPreferences state = PreferenceManager.getDefaultSharedPreferences(main);

        // A stream that cannot be opened: the player's stop broadcast turns the screen back to stopped.
        main.findViewById(R.id.player_playback_button).performClick();
        // No media info is registered for the stream yet, so the shadow player cannot open it.
        // With a default of true, the wait ends only once "playback" has actually been written as
        // false.
        TestHost.waitFor("the stop broadcast", () -> !state.getBoolean("playback", true));

        DataSource stream = DataSource.toDataSource(main.getString(R.string.main_radio_stream_url));
        // MediaInfo(60000, 0) gives a 60000 ms duration and a preparation delay of 0, so the
        // shadow prepares at once and can reach STARTED.
        ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(60000, 0));
        main.findViewById(R.id.player_playback_button).performClick();
        // player[0] now refers to the player created by this second click.
        TestHost.waitFor("the stream to play", () -> player[0].getState() == STARTED);
        assertEquals(stream, player[0].getDataSource());
        assertTrue(state.getBoolean("playback", false));
        // Playing station index 0 stores it as the current station.
        assertEquals(0, state.getInt("stationIDCurrent", -1));

        main.findViewById(R.id.player_playback_button).performClick();
        // END is the shadow's state after release(), so stopping released the player rather than
        // only pausing it.
        TestHost.waitFor("the player to be released", () -> player[0].getState() == END);
        assertFalse(state.getBoolean("playback", true));
        // After the stop, the station that was playing is kept as the last station.
        assertEquals(0, state.getInt("stationIDLast", -1));

        // A radio screen that was left no longer hears the player's stop broadcast.
        View left = main.findViewById(R.id.player_playback_button);
        ((NavigationView) main.findViewById(R.id.main_navigation)).getMenu().performIdentifierAction(R.id.nav_all_items, 0);
        // Wait until the list screen has replaced the radio screen, so the old button is detached.
        TestHost.waitFor("the list screen", () -> main.findViewById(R.id.player_playback_button) == null);
        // Clear any animation first, so the assertion below reflects only the effect of this
        // broadcast.
        left.clearAnimation();
        // sendBroadcastSync runs every matching receiver before returning, so the assertion that
        // follows needs no waiting.
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent("org.y20k.transistor.action.PLAYBACK_STOPPED"));
        // A null animation shows that no handler of the broadcast touched the old screen's button.
        assertNull(left.getAnimation());
    }
}
