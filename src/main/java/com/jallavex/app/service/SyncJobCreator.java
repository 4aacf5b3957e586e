package com.jallavex.app.service;

import com.evernote.android.job.b_2;
import com.evernote.android.job.e_2;

/**
 * Creates the sync job for the periodic job tag.
 */
public class SyncJobCreator implements e_2 {

    /**
     * Only "TAG_PERIODIC_JOB" creates a job; any other tag returns null.
     */
    @Override
    public b_2 a(String tag) {
        switch (tag) {
            case "TAG_PERIODIC_JOB":
                return new SyncJob();
            default:
                return null;
        }
    }
}
