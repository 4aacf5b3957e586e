/*
 * Checks DeepLinkActivity both as the target the manifest resolves for a shared dynamic link and
 * as the screen that forwards the user. It forwards to the page a link carries, or to SplashScreen
 * when the link carries none.
 */
package com.jallavex.app.ui.activities;

import android.content.Intent;
import android.net.Uri;

import com.jallavex.app.MyApplication;
import com.jallavex.app.R;
import com.jallavex.app.SplashScreen;
import com.jallavex.app.TestHost;
import com.jallavex.app.util.ThemeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    private MyApplication app;

    @Before
    public void setUp() {
        app = TestHost.start();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    @Test
    public void opensTheLinkedPageOrElseTheSplashScreen() throws Exception {
        // The dynamic link of a shared video (the app's YouTube scheme) reaches this screen and
        // opens the video's web page.
        String video = "https://www.youtube.com/watch?v=v1";
        // createShareBundle with the YouTube scheme builds the share data, and getLongDynamicLink
        // turns it into the link a share hands out.
        Uri shared = ThemeUtils.getLongDynamicLink(ThemeUtils.createShareBundle("Video", video, "", video,
                app.getString(R.string.scheme_youtube)));
        Intent open = new Intent(Intent.ACTION_VIEW, shared).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving a browsable VIEW intent shows that the manifest routes such links to this
        // activity.
        assertEquals(DeepLinkActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        Robolectric.buildActivity(DeepLinkActivity.class, open).setup();
        Intent[] next = new Intent[1];
        // The started intent is kept in the array because the lambda cannot assign a local
        // variable. Polling covers a page that is opened only after setup returns.
        TestHost.waitFor("the link to open", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, next[0].getAction());
        // The page is opened with the http form of the shared address.
        assertEquals("http://www.youtube.com/watch?v=v1", next[0].getDataString());

        // A link that carries no deep link leads to the splash screen.
        Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + app.getString(R.string.dynamic_link_host) + "/"))).setup();
        TestHost.waitFor("the splash screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // For a link without a deep link, only the started component is checked.
        assertEquals(SplashScreen.class.getName(), next[0].getComponent().getClassName());
    }
}
