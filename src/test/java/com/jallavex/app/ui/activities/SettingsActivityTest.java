/*
 * Checks the synchronization list preference against the job manager: choosing Off cancels the
 * periodic sync job and disables the interval preference, and choosing Wi-Fi only schedules the
 * job again and enables the interval. TestHost starts before and stops after each test. Values are
 * picked by choose, through the screen's list and the dialog it opens, so the preference's change
 * handling runs as for a tap.
 */
package com.jallavex.app.ui.activities;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evernote.android.job.JobManager;
import com.jallavex.app.TestHost;
import com.jallavex.app.service.SyncJob;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() {
        TestHost.start();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    @Test
    public void syncSwitchCancelsOrSchedulesAndEnablesTheInterval() {
        // Gives the disable step a scheduled job to cancel.
        SyncJob.schedulePeriodicJob(RuntimeEnvironment.getApplication()); // as the start does
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ListPreference sync = (ListPreference) settings.findPreference("synchronization");
        // The summary shows the current value before any choice.
        assertEquals("Any network", sync.getSummary());

        choose(settings, sync, "SYNC_DISABLE");
        assertEquals("Off", sync.getSummary());
        assertFalse(settings.findPreference("sync_interval_minutes").isEnabled());
        // Off leaves no request under the periodic job's tag.
        assertTrue(JobManager.instance().getAllJobRequestsForTag("TAG_PERIODIC_JOB").isEmpty());

        choose(settings, sync, "WIFI_ONLY");
        assertEquals("Wi-Fi only", sync.getSummary());
        assertTrue(settings.findPreference("sync_interval_minutes").isEnabled());
        // Exactly one request: choosing Wi-Fi only schedules a single job.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("TAG_PERIODIC_JOB").size());
    }

    /** Taps the preference in the list, then the value's entry in the dialog it opens. */
    private static void choose(SettingsActivity settings, ListPreference preference, String value) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        int position = 0;
        while (adapter.getItem(position) != preference) position++;
        // Tapping the row opens the preference's choice dialog; idling lets it show.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // findIndexOfValue maps the stored value to its entry's position in the dialog.
        shadowOf(dialog).clickOnItem(preference.findIndexOfValue(value));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
