package com.jallavex.app;

import android.content.Intent;

import com.jallavex.app.service.FeedServer;
import com.jallavex.app.ui.activities.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A test's app, started as its launcher starts it (SplashScreen, then the MainActivity it asks
 * for), with the seeded feed rows pointed at the tests' feed server (FeedServer).
 */
public final class MainLaunch extends ExternalResource {

    public MyApplication app;
    private FeedServer feeds;

    @Override
    protected void before() throws Throwable {
        app = TestHost.start();
        feeds = FeedServer.start(app);
    }

    @Override
    protected void after() {
        try {
            feeds.server.shutdown();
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
}
