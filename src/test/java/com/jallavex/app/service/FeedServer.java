/*
 * Serves the feed stubs for the sync tests over a local MockWebServer and points the app's seeded
 * feeds at it. start makes the FeedServer its own dispatcher, starts the server, waits until the
 * three seeded feeds exist, and rewrites each feed URL to the server URL for the same file name.
 * From then on, every request goes through dispatch to answer, which subclasses override to alter
 * or refuse responses.
 */
package com.jallavex.app.service;

import com.jallavex.app.MyApplication;
import com.jallavex.app.TestHost;
import com.jallavex.app.db.ContentRepository;
import com.jallavex.app.db.entity.FeedItem;
import com.jallavex.app.db.entity.FeedLink;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import static com.jallavex.app.TestHost.db;

/**
 * The feed server of the sync tests: a MockWebServer that answers each path with the file of that
 * name in stubs/feeds (or with what {@link #answer} gives), and the seeded feed rows pointed at it.
 */
public class FeedServer extends Dispatcher {

    public final MockWebServer server = new MockWebServer();

    public static FeedServer start(MyApplication app) throws Exception {
        return start(app, new FeedServer());
    }

    public static FeedServer start(MyApplication app, FeedServer feeds) throws Exception {
        feeds.server.setDispatcher(feeds);
        feeds.server.start();
        ContentRepository repository = app.getRepository();
        // The feeds are seeded in the background. Rewriting before all three exist would leave
        // some of them pointing at their old hosts.
        TestHost.waitFor("the seeded feeds", () -> db(() -> repository.getAllFeeds().size() == 3));
        db(() -> {
            for (FeedLink feed : repository.getAllFeeds()) {
                String url = feed.getFeedUrl();
                // Only the last path segment, with its slash, is kept, so a feed whose URL ends in
                // "/atom.xml" is then fetched from the server's "/atom.xml".
                feed.setFeedUrl(feeds.server.url(url.substring(url.lastIndexOf('/'))).toString());
                repository.updateFeed(feed);
            }
            return null;
        });
        return feeds;
    }

    /** An article as feed id|title|author|date|millis|link|image|summary. */
    public static String row(FeedItem i) {
        return i.getFeedId() + "|" + i.getTitle() + "|" + i.getAuthor() + "|" + i.getDate() + "|"
                + i.getTimestamp() + "|" + i.getUrl() + "|" + i.getImage() + "|" + i.getSummary();
    }

    public static String file(String name) throws Exception {
        // The path is relative to the working directory the tests run in.
        return new String(Files.readAllBytes(new File("stubs/feeds", name).toPath()), StandardCharsets.UTF_8);
    }

    protected MockResponse answer(RecordedRequest request, String name) throws Exception {
        return new MockResponse().setBody(file(name));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            // Dropping the path's leading slash gives the file name. Any failure, such as a
            // missing file, is answered with a 404.
            return answer(request, request.getPath().substring(1));
        } catch (Exception e) {
            return new MockResponse().setResponseCode(404);
        }
    }
}
