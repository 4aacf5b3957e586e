package com.jallavex.app.service;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.evernote.android.job.Job;
import com.jallavex.app.util.PreferenceUtils;

import java.util.concurrent.TimeUnit;

/**
 * The WorkManager twin of SyncJob's periodic job: the same sync over every feed, with the new
 * articles handed to EntrySyncSender.
 */
public class FeedPeriodicSyncWorker extends Worker {

    private static final String TAG = "tag_feed_periodic_work";

    public FeedPeriodicSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Same settings as SyncJob.schedulePeriodicJob: the interval preference in minutes, unmetered
     * network for "WIFI_ONLY" and any connection otherwise. A non-numeric interval schedules
     * nothing. With sync switched off the work is cancelled instead.
     */
    public static void scheduleWorker(Context context) {
        if (!PreferenceUtils.isSyncEnabled(context)) {
            cancelWorkers();
            return;
        }
        try {
            long intervalMinutes = Long.parseLong(PreferenceUtils.getSyncInterval(context));
            boolean wifiOnly = PreferenceUtils.getSyncPolicy(context).equals("WIFI_ONLY");
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(wifiOnly ? NetworkType.UNMETERED : NetworkType.CONNECTED)
                    .build();
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(FeedPeriodicSyncWorker.class, intervalMinutes, TimeUnit.MINUTES)
                    .setConstraints(constraints)
                    .addTag(TAG)
                    .build();
            WorkManager.getInstance().enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.REPLACE, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelWorkers() {
        try {
            WorkManager.getInstance().cancelAllWorkByTag(TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fails, as SyncJob does, when sync is disabled or no feeds exist.
     */
    @NonNull
    @Override
    public Result doWork() {
        return new SyncJob().runSync(getApplicationContext()) == Job.Result.SUCCESS ? Result.success() : Result.failure();
    }
}
