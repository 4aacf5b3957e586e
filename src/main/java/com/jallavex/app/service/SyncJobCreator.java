package com.jallavex.app.service;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * Creates the sync job for the periodic job tag.
 */
public class SyncJobCreator implements JobCreator {

    /**
     * Only "TAG_PERIODIC_JOB" creates a job; any other tag returns null.
     */
    @Override
    public Job create(String tag) {
        switch (tag) {
            case "TAG_PERIODIC_JOB":
                return new SyncJob();
            default:
                return null;
        }
    }
}
