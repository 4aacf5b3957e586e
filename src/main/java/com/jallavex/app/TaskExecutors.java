/*
 * Bundles three executors for different kinds of work: one thread for serial background tasks, a
 * pool of three threads for network calls, and one that posts to the main looper.
 */
package com.jallavex.app;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskExecutors {

    private final Executor backgroundExecutor;
    private final Executor networkExecutor;
    private final Executor mainThreadExecutor;

    public TaskExecutors() {
        // Each new instance starts its own threads, so instances created separately don't share
        // pools.
        this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(3), new MainThreadExecutor());
    }

    private TaskExecutors(Executor backgroundExecutor, Executor networkExecutor, Executor mainThreadExecutor) {
        this.backgroundExecutor = backgroundExecutor;
        this.networkExecutor = networkExecutor;
        this.mainThreadExecutor = mainThreadExecutor;
    }

    public Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public Executor getNetworkExecutor() {
        return networkExecutor;
    }

    public Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    private static class MainThreadExecutor implements Executor {

        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Queues the runnable on the main thread's message loop. It runs later and never
            // inline, even when called from the main thread.
            handler.post(command);
        }
    }

}
