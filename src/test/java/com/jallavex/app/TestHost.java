package com.jallavex.app;

import android.arch.lifecycle.ViewModelProvider;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobManager;
import com.jallavex.app.db.AppDatabase;
import com.jallavex.app.db.ContentRepository;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does for the app what its Android host does and Robolectric leaves out: it creates the
 * providers the manifest declares (WorkManager's and Picasso's), and at the end of a test it
 * forgets the process-wide singletons, as the end of a process would, so that the next test's
 * application starts them again. It also lets a test wait for the app's background work.
 */
public final class TestHost {

    private TestHost() {
    }

    public static MyApplication start() {
        Robolectric.setupContentProvider(WorkManagerInitializer.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    public static void stop() throws Exception {
        AppDatabase database = (AppDatabase) forget(AppDatabase.class, "instance");
        if (database != null) {
            database.close();
        }
        forget(ContentRepository.class, "instance");
        forget(ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
        forget(AnalyticsTrackers.class, "instance");
        forget(JobManager.class, "instance");
        for (JobApi api : JobApi.values()) {
            api.invalidateCachedProxy();
        }
        forget(Picasso.class, "singleton");
        forget(LocalBroadcastManager.class, "mInstance");
        forget(WorkManagerImpl.class, "sDefaultInstance");
        WorkManagerImpl.setDelegate(null);
    }

    private static Object forget(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        field.set(null, null);
        return value;
    }

    /** Runs a database call off the main thread, as Room requires. */
    public static <T> T db(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task.get();
    }

    /** Runs the main looper until the condition holds, failing after 20 seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
