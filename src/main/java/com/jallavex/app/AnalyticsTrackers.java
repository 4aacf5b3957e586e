/*
 * Keeps one process-wide registry of analytics trackers, created once by initialize() and then
 * fetched with getInstance(). Calling getInstance() before initialize(), or calling initialize() a
 * second time, throws IllegalStateException. Trackers are built lazily for each target and cached
 * in a map.
 */
package com.jallavex.app;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

final class AnalyticsTrackers {

    // Target tracker keys.
    enum TrackerTarget {
        APP
    }

    private static AnalyticsTrackers instance;

    public synchronized static AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return instance;
    }

    static synchronized void initialize() {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers();
    }

    private final Map<TrackerTarget, Tracker> trackers =
            new HashMap<>();

    private AnalyticsTrackers() {
    }

    /**
     * Builds the tracker on the first request for a target and returns the cached one after that.
     * It is synchronized so two threads can't both build a tracker for the same key.
     */
    public synchronized Tracker getTracker(Context context, TrackerTarget target) {
        if (!trackers.containsKey(target)) {
            Tracker tracker;
            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker);
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
            trackers.put(target, tracker);
        }

        return trackers.get(target);
    }
}
