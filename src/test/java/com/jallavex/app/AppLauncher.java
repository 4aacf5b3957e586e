package com.jallavex.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.jallavex.app.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host (run by the README's start command, not by the test
 * suite): launches SplashScreen as Android's launcher would, starts the activity it asks for,
 * runs the main looper until the main screen's list is filled, and writes a PNG of each screen
 * to target/screens/, printing its title and the rows of its list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    @Test
    public void launch() throws Exception {
        MyApplication app = TestHost.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashScreen.class);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        show("splash", splash);

        Intent[] next = new Intent[1];
        TestHost.waitFor("the splash screen to open the next screen",
                () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        try {
            // Until the refresh at launch has stored every feed and the list shows all it stored.
            TestHost.waitFor("articles in the list", () -> list(main) != null && list(main).getChildCount() > 0
                    && refreshed() && list(main).getAdapter().getItemCount() == TestHost.db(() -> app.getRepository().getArticleIds().size()));
            // The list scrolls to its top a second after a refresh that brought new articles.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } catch (AssertionError e) {
            System.out.println(e.getMessage() + " (is the feed server running?)");
        }
        show("main", main);
    }

    private static boolean refreshed() throws Exception {
        for (WorkInfo info : WorkManager.getInstance().getWorkInfosByTag("tag_feed_refresh_work1").get()) {
            if (!info.getState().isFinished()) {
                return false;
            }
        }
        return true;
    }

    private static RecyclerView list(AppCompatActivity activity) {
        return activity.findViewById(R.id.entry_list);
    }

    private static void show(String name, AppCompatActivity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CharSequence title = activity.getSupportActionBar() != null
                ? activity.getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("Screen " + name + ": " + title + " (" + file + ")");
        RecyclerView list = list(activity);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView rowTitle = list.getChildAt(i).findViewById(R.id.titleTextView);
            System.out.println("  " + (rowTitle != null ? rowTitle.getText() : ""));
        }
    }
}
