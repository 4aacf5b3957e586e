package com.jallavex.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;
import com.jallavex.app.db.ContentRepository;
import com.jallavex.app.db.entity.Category;
import com.jallavex.app.db.entity.YoutubeTypeEntity;
import com.jallavex.app.service.FeedPeriodicSyncWorker;
import com.jallavex.app.service.SyncJob;
import com.jallavex.app.ui.activities.MainActivity;
import com.jallavex.app.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With readAgain true, defaults from the preferences XML are applied on every launch, but
        // values already stored are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
        try {
            String appId = "ca-app-pub-0000000000000000~0000000000";
            // Ads start only when an app id is set. Failures are printed and do not block the
            // splash.
            if (!TextUtils.isEmpty(appId))
                MobileAds.initialize(this, appId);

        }catch (Exception ex){
            ex.printStackTrace();
        }

        new PreloadTask(this).execute();
    }

    /**
     * Static, holding only a weak reference, so a running task does not keep a closed splash
     * activity alive.
     */
    private static class PreloadTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<SplashScreen> activityRef;

        PreloadTask(SplashScreen activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         *
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param voids The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected Void doInBackground(Void... voids) {

            try {
                SplashScreen activity = activityRef.get();
                // Activity is gone or closing, so there is nothing to prepare or navigate from.
                if (activity == null || activity.isFinishing()) {
                    // Activity is dead, abort.
                    return null;
                }

                Context appContext = activity.getApplicationContext();
                // The cast requires the manifest's application class to be MyApplication.
                ContentRepository repository = ((MyApplication) appContext).getRepository();
                //initialize any app settings
                AppSettings.loadSettings(repository);
                PreferenceUtils.setSelectedNavItem(appContext, R.id.nav_all_items);
                PreferenceUtils.setAppLaunched(appContext, true);
                // Each reset step has its own catch so one failing step does not skip the ones
                // after it.
                try {
                    List<Category> categories = repository.getAllCategories();
                    if (categories != null && !categories.isEmpty()  ) {
                        for (Category category : categories) {
                            int catId = category.getId();
                            // On every launch each category is made visible again and its count is
                            // reset to 0.
                            PreferenceUtils.setCategoryVisible(appContext, catId, true);
                            PreferenceUtils.setCategoryCount(appContext, catId, 0);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    // Cached articles are cleared on every launch.
                    repository.clearRecentRead();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // This is a fresh TaskExecutors, separate from the application's. The lambda runs
                // asynchronously, so doInBackground returns and onPostExecute may open
                // MainActivity before these resets finish.
                TaskExecutors executors = new TaskExecutors();
                executors.getNetworkExecutor().execute(() -> {
                    PreferenceUtils.setRefreshNeeded(appContext, false);
                    try {
                        List<YoutubeTypeEntity> channels = repository.getAllChannels();
                        if (channels != null && !channels.isEmpty()) {
                            for (YoutubeTypeEntity channel : channels) {
                                int channelId = channel.getId();
                                // Per channel: clear the stored token, re-enable it and zero its
                                // count.
                                PreferenceUtils.setPageToken(appContext, channelId, "");
                                PreferenceUtils.setChannelEnabled(appContext, channelId, true);
                                PreferenceUtils.setChannelCount(appContext, channelId, 0);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        repository.deleteAllYoutubeSearches();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        // These share one catch, so if either preference write throws,
                        // deleteAllFeedItems is skipped.
                        PreferenceUtils.setSearchQuery(appContext, "");
                        PreferenceUtils.setSearchActive(appContext, false);
                        repository.deleteAllFeedItems();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                });



            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }


        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         *
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param aVoid The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            SplashScreen activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Only one sync mechanism stays active. The other is cancelled first so the
                // periodic job and the worker never both run.
                if(AppSettings.useSyncJob()) {
                    FeedPeriodicSyncWorker.cancelWorkers();
                    SyncJob.schedulePeriodicJob(activity);
                }else {
                    SyncJob.cancelPeriodicJob();
                    FeedPeriodicSyncWorker.scheduleWorker(activity);
                }

                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
                // Finish the splash so Back from MainActivity does not return to it.
                activity.finish();
            }
        }



    }
}
