/*
 * Checks background sync from end to end. Choosing a sync interval in SettingsActivity schedules a
 * periodic job with the platform JobScheduler through android-job. Starting that job's
 * PlatformJobService, as Android would, runs a sync that stores the seeded feeds' articles and
 * posts one notification. The MainLaunch rule supplies the app.
 */
package com.jallavex.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;

import com.evernote.android.job.v21.PlatformJobService;
import com.jallavex.app.MainLaunch;
import com.jallavex.app.MyApplication;
import com.jallavex.app.TestHost;
import com.jallavex.app.ui.activities.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.jallavex.app.TestHost.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Background sync: the settings schedule SyncJob through android-job, and Android runs it. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {

    @Rule
    public MainLaunch launch = new MainLaunch();

    @Test
    public void changedSyncSettingSchedulesTheJobWhoseRunStoresAndAnnouncesNewArticles() throws Exception {
        MyApplication app = launch.app;
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // No sync job is pending before the setting changes.
        assertNull(syncJob(scheduler.getAllPendingJobs()));
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ((ListPreference) settings.findPreference("sync_interval_minutes")).setValue("30");

        JobInfo job = syncJob(scheduler.getAllPendingJobs());
        // The interval is the 30 minutes chosen: 30 × 60 × 1000 = 1800000 ms.
        assertEquals(30 * 60 * 1000L, job.getIntervalMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());

        // What Android does when the job is due: it starts the job service for the job's id.
        PlatformJobService service = Robolectric.setupService(PlatformJobService.class);
        // The parameters carry the id and extras of the scheduled JobInfo. The remaining arguments
        // are empty or false.
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), new Bundle(), null, 0,
                false, false, false, null, null, null));
        // The test polls until the shadow service reports the job finished, so storage and the
        // notification are complete before anything is checked.
        TestHost.waitFor("the job's end", () -> shadowOf(service).getIsJobFinished());

        assertEquals(9, (int) db(() -> app.getRepository().getArticleIds().size()));
        List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, notes.size());
        // A single notification sums up the run: its title counts the nine new articles, and its
        // text is one article's title.
        assertEquals("9 new articles", notes.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Spring planting guide", notes.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    private static JobInfo syncJob(List<JobInfo> jobs) {
        for (JobInfo job : jobs) {
            // The job is found by its service class; the method returns null when no such job is
            // pending.
            if (job.getService().getClassName().equals(PlatformJobService.class.getName())) return job;
        }
        return null;
    }
}
