package com.jallavex.app.ui;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jallavex.app.MyApplication;
import com.jallavex.app.R;
import com.jallavex.app.TestHost;
import com.jallavex.app.ui.activities.MainActivity;
import com.jallavex.app.ui.fragments.YoutubeVideosFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.youtube.YoutubeApiServer;

import static org.robolectric.Shadows.shadowOf;
import static com.jallavex.app.TestHost.db;

/**
 * Test set-up for the YouTube screens: the YouTube API stand-in on port 8090 serving the channels
 * and playlists the app seeds, and the main screen's YouTube entry opened as the user opens it.
 */
public final class YoutubeScreens {

    private YoutubeScreens() {
    }

    /**
     * Serves 25 videos "News video 0".."News video 24" (newest first) of the seeded newsroom channel,
     * and a newer video titled newest when it is not null.
     */
    public static void serve(File dir, String newest) throws Exception {
        JSONArray videos = new JSONArray();
        for (int i = newest == null ? 0 : -1; i < 25; i++) {
            videos.put(new JSONObject().put("id", "news" + i).put("channelId", "UCjallavexNewsroom000001")
                    .put("title", i < 0 ? newest : "News video " + i).put("duration", "PT1M").put("viewCount", "7")
                    .put("publishedAt", String.format("2025-03-%02dT10:00:00Z", 28 - i)));
        }
        JSONObject data = new JSONObject().put("apiKey", "local-youtube-key").put("videos", videos)
                .put("channels", new JSONArray().put(new JSONObject().put("id", "UCjallavexNewsroom000001"))
                        .put(new JSONObject().put("id", "UCjallavexScienceLab00001")))
                .put("playlists", new JSONArray()
                        .put(new JSONObject().put("id", "PLjallavexHighlights00001").put("videoIds", new JSONArray().put("news1")))
                        .put(new JSONObject().put("id", "PLjallavexExplainers00001").put("videoIds", new JSONArray().put("news2"))));
        File file = new File(dir, "youtube-" + System.nanoTime() + ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        YoutubeApiServer.start(8090, file);
    }

    /** Opens the main screen's YouTube entry once the database is seeded; the terms come up after a second. */
    public static MainActivity openYoutube(MyApplication app) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.waitFor("the seeded channels", () -> db(() -> app.getRepository().getAllChannels().size()) == 4);
        pickYoutube(main);
        return main;
    }

    /** Picks YouTube in the drawer; the terms come up after a second when they are not accepted. */
    public static void pickYoutube(MainActivity main) throws Exception {
        NavigationView drawer = main.findViewById(R.id.main_navigation);
        drawer.getMenu().performIdentifierAction(R.id.nav_youtube, 0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestHost.waitFor("the terms", () -> ShadowDialog.getLatestDialog() != null);
    }

    /** Accepts the terms dialog and waits for the four tabs. */
    public static void acceptTerms(MainActivity main) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor("the tabs", () -> tabs(main).size() == 4);
    }

    public static List<String> tabs(MainActivity main) {
        TabLayout tabLayout = main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; tabLayout.getVisibility() == View.VISIBLE && i < tabLayout.getTabCount(); i++) {
            titles.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        }
        return titles;
    }

    /** The video list of the tab on screen, once it shows count videos. */
    public static RecyclerView videoList(MainActivity main, int count) throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        TestHost.waitFor(count + " videos", () -> {
            Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
            for (Fragment page : screen.getChildFragmentManager().getFragments()) {
                if (page instanceof YoutubeVideosFragment && page.getUserVisibleHint() && page.getView() != null) {
                    list[0] = page.getView().findViewById(R.id.video_list);
                }
            }
            return list[0] != null && list[0].getAdapter().getItemCount() == count;
        });
        return list[0];
    }

    public static String title(RecyclerView list, int row) {
        return String.valueOf(((TextView) list.getChildAt(row).findViewById(R.id.video_title)).getText());
    }
}
