package com.jallavex.app;

import android.content.Intent;

import com.jallavex.app.db.entity.FeedLink;
import com.jallavex.app.ui.activities.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A test's app, started as its launcher starts it (SplashScreen, then the MainActivity it asks
 * for), with the seeded feed rows pointed at a MockWebServer that serves stubs/feeds by path.
 */
public final class MainLaunch extends ExternalResource {

    private static final ExecutorService DB_THREAD = Executors.newSingleThreadExecutor();

    public MyApplication app;
    private MockWebServer server;

    @Override
    protected void before() throws Throwable {
        app = TestHost.start();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    File file = new File("stubs/feeds" + HttpUrl.parse("http://h" + request.getPath()).encodedPath());
                    return new MockResponse().setBody(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        // The database seeds itself on first use.
        TestHost.waitFor("the seeded feeds", () -> !db(() -> app.getDao().getAllFeeds()).isEmpty());
        db(() -> {
            for (FeedLink feed : app.getDao().getAllFeeds()) {
                feed.setMimeType(server.url(HttpUrl.parse(feed.getMimeType()).encodedPath()).toString());
                app.getDao().updateFeed(feed);
            }
            return null;
        });
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
            TestHost.stop();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Launches SplashScreen as the launcher would and starts the activity it opens. */
    public MainActivity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashScreen.class);
        Robolectric.buildActivity(SplashScreen.class, launcher).setup();
        Intent[] next = new Intent[1];
        TestHost.waitFor("the splash screen to open the next screen",
                () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /** Runs a database call off the main thread, as Room requires. */
    public static <T> T db(Callable<T> call) throws Exception {
        return DB_THREAD.submit(call).get();
    }
}
