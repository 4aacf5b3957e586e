/*
 * Owns the TaskExecutors that is handed to the database and repository singletons, and sets up
 * analytics and the job manager when the process starts. getDatabase and getRepository go through
 * those singletons' getInstance methods on each call.
 */
package com.jallavex.app;

import android.support.multidex.MultiDexApplication;

import com.evernote.android.job.JobManager;
import com.jallavex.app.db.AppDatabase;
import com.jallavex.app.db.ContentRepository;
import com.jallavex.app.service.SyncJobCreator;

public class MyApplication extends MultiDexApplication {

    private TaskExecutors executors;

    public AppDatabase getDatabase() {
        return AppDatabase.getInstance(this, executors);
    }

    public ContentRepository getRepository() {
        return ContentRepository.getInstance(getDatabase());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before anything else in start-up so that later getDatabase() and getRepository() calls
        // receive it.
        executors = new TaskExecutors();
        // Analytics setup and job setup are wrapped separately, so a failure in one is printed and
        // neither stops the other nor crashes start-up.
        try {
            AnalyticsTrackers.initialize();
            AnalyticsTrackers.getInstance().getTracker(this, AnalyticsTrackers.TrackerTarget.APP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JobManager.create(this).addJobCreator(new SyncJobCreator());
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
