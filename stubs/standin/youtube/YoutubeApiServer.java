/*
 * Stand-in for the YouTube Data API v3 on this machine (the app's AppSettings.getYoutubeApiBaseUrl()
 * points here). It answers the four requests the app's workers make, from a JSON data file of
 * channels, playlists and videos:
 *   search?channelId=..&order=date   a channel's videos, newest first
 *   search?q=..                      videos whose title or description holds every word of q
 *   playlistItems?playlistId=..      a playlist's videos in playlist order
 *   videos?id=a,b,..                 contentDetails.duration and statistics.viewCount of each video
 * with paging by maxResults (default 5, at most 50) and pageToken, and API-style error JSON with an
 * HTTP error status for a wrong key, an unknown channel or playlist, or a bad parameter.
 * Data file: {"apiKey": "..", "channels": [{"id", "title"}],
 *   "playlists": [{"id", "title", "channelId", "videoIds": [..]}],
 *   "videos": [{"id", "channelId", "title", "description", "publishedAt", "duration", "viewCount", "thumbnail"}]}
 * Start: java standin.youtube.YoutubeApiServer <port> <data file>, or start(port, file) / stop() in tests.
 */
package standin.youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class YoutubeApiServer {

    private static HttpServer server;

    private final String apiKey;
    private final Map<String, JSONObject> channels = new LinkedHashMap<>();
    private final Map<String, JSONObject> playlists = new LinkedHashMap<>();
    private final Map<String, JSONObject> videos = new LinkedHashMap<>();

    private YoutubeApiServer(JSONObject data) throws JSONException {
        apiKey = data.getString("apiKey");
        index(data.optJSONArray("channels"), channels);
        index(data.optJSONArray("playlists"), playlists);
        index(data.optJSONArray("videos"), videos);
    }

    public static void main(String[] args) throws Exception {
        int port = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("YouTube Data API stand-in on http://localhost:" + port + "/youtube/v3/");
    }

    /**
     * Serves the data file on the port (0 picks a free one) and returns the port.
     */
    public static synchronized int start(int port, File dataFile) throws IOException, JSONException {
        stop();
        String json = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        YoutubeApiServer api = new YoutubeApiServer(new JSONObject(json));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/youtube/v3/", api::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void index(JSONArray array, Map<String, JSONObject> byId) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            byId.put(array.getJSONObject(i).getString("id"), array.getJSONObject(i));
        }
    }

    /** An API error: HTTP status, reason and message. */
    private static class ApiError extends Exception {
        final int code;
        final String reason;

        ApiError(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject body;
        try {
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            if (!apiKey.equals(params.get("key"))) {
                throw new ApiError(400, "keyInvalid", "API key not valid. Please pass a valid API key.");
            }
            String resource = exchange.getRequestURI().getPath().substring("/youtube/v3/".length());
            if ("search".equals(resource)) {
                // Search answers only with videos and ignores the type and part parameters,
                // whereas YouTube's search can also return channels and playlists and always
                // requires part.
                body = search(params);
            } else if ("playlistItems".equals(resource)) {
                body = playlistItems(params);
            } else if ("videos".equals(resource)) {
                body = videoDetails(params);
            } else {
                throw new ApiError(404, "notFound", "Not Found");
            }
        } catch (ApiError e) {
            status = e.code;
            body = error(e);
        } catch (Exception e) {
            status = 500;
            body = error(new ApiError(500, "backendError", String.valueOf(e.getMessage())));
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject search(Map<String, String> params) throws Exception {
        String channelId = params.get("channelId");
        if (channelId != null && !channels.containsKey(channelId)) {
            throw new ApiError(404, "channelNotFound", "Channel not found: " + channelId);
        }
        // Matching here is plain substring containment of every lower-cased word in title plus
        // description, with no relevance ranking. Without order=date, results keep the data file's
        // order, while YouTube's default search order is relevance.
        String[] words = params.containsKey("q") ? params.get("q").toLowerCase(Locale.ROOT).trim().split("\\s+") : new String[0];
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject video : videos.values()) {
            String text = (video.optString("title") + " " + video.optString("description")).toLowerCase(Locale.ROOT);
            boolean matches = channelId == null || channelId.equals(video.optString("channelId"));
            for (String word : words) {
                matches &= text.contains(word);
            }
            if (matches) {
                found.add(video);
            }
        }
        if ("date".equals(params.get("order"))) {
            // ISO 8601 UTC dates sort as text.
            Collections.sort(found, (a, b) -> b.optString("publishedAt").compareTo(a.optString("publishedAt")));
        }
        JSONObject response = page("youtube#searchListResponse", found, params);
        JSONArray items = response.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject video = items.getJSONObject(i);
            JSONObject result = new JSONObject();
            result.put("kind", "youtube#searchResult");
            result.put("id", new JSONObject().put("kind", "youtube#video").put("videoId", video.getString("id")));
            result.put("snippet", snippet(video));
            items.put(i, result);
        }
        return response;
    }

    private JSONObject playlistItems(Map<String, String> params) throws Exception {
        JSONObject playlist = playlists.get(params.get("playlistId"));
        if (playlist == null) {
            throw new ApiError(404, "playlistNotFound", "Playlist not found: " + params.get("playlistId"));
        }
        List<JSONObject> found = new ArrayList<>();
        JSONArray videoIds = playlist.getJSONArray("videoIds");
        // The part parameter is ignored here as well, and every item gets a snippet, whereas
        // YouTube requires part on this request.
        for (int i = 0; i < videoIds.length(); i++) {
            if (videos.containsKey(videoIds.getString(i))) {
                found.add(videos.get(videoIds.getString(i)));
            }
        }
        JSONObject response = page("youtube#playlistItemListResponse", found, params);
        JSONArray items = response.getJSONArray("items");
        int position = offset(params, found.size());
        for (int i = 0; i < items.length(); i++) {
            JSONObject video = items.getJSONObject(i);
            JSONObject snippet = snippet(video);
            snippet.put("playlistId", playlist.getString("id"));
            snippet.put("position", position + i);
            snippet.put("resourceId", new JSONObject().put("kind", "youtube#video").put("videoId", video.getString("id")));
            JSONObject item = new JSONObject();
            item.put("kind", "youtube#playlistItem");
            item.put("id", playlist.getString("id") + "_" + (position + i));
            item.put("snippet", snippet);
            items.put(i, item);
        }
        return response;
    }

    private JSONObject videoDetails(Map<String, String> params) throws Exception {
        String ids = params.get("id");
        // Only the id filter is known here; YouTube's videos request also accepts chart and
        // myRating filters.
        if (ids == null) {
            throw new ApiError(400, "missingRequiredParameter", "No filter selected. Expected one of: id");
        }
        // A missing part is read as empty, so each item carries only kind and id, whereas YouTube
        // rejects a request without part.
        String part = params.containsKey("part") ? params.get("part") : "";
        JSONArray items = new JSONArray();
        for (String id : ids.split(",")) {
            JSONObject video = videos.get(id.trim());
            if (video == null) {
                continue;
            }
            JSONObject item = new JSONObject().put("kind", "youtube#video").put("id", video.getString("id"));
            if (part.contains("snippet")) {
                item.put("snippet", snippet(video));
            }
            if (part.contains("contentDetails")) {
                item.put("contentDetails", new JSONObject().put("duration", video.optString("duration")));
            }
            if (part.contains("statistics")) {
                item.put("statistics", new JSONObject().put("viewCount", video.optString("viewCount", "0")));
            }
            items.put(item);
        }
        JSONObject response = new JSONObject().put("kind", "youtube#videoListResponse");
        response.put("pageInfo", new JSONObject().put("totalResults", items.length()).put("resultsPerPage", items.length()));
        return response.put("items", items);
    }

    /**
     * One page of the list: maxResults items from the pageToken's offset, with the tokens of the
     * pages around it.
     */
    private static JSONObject page(String kind, List<JSONObject> all, Map<String, String> params) throws Exception {
        int maxResults = 5;
        if (params.containsKey("maxResults")) {
            try {
                maxResults = Integer.parseInt(params.get("maxResults"));
            } catch (NumberFormatException e) {
                maxResults = -1;
            }
            if (maxResults < 0 || maxResults > 50) {
                throw new ApiError(400, "invalidParameter", "Invalid value for maxResults: " + params.get("maxResults"));
            }
        }
        int offset = offset(params, all.size());
        int end = Math.min(all.size(), offset + maxResults);
        JSONObject response = new JSONObject().put("kind", kind);
        if (end < all.size()) {
            response.put("nextPageToken", token(end));
        }
        if (offset > 0) {
            response.put("prevPageToken", token(Math.max(0, offset - maxResults)));
        }
        response.put("pageInfo", new JSONObject().put("totalResults", all.size()).put("resultsPerPage", maxResults));
        return response.put("items", new JSONArray(all.subList(offset, end)));
    }

    private static int offset(Map<String, String> params, int size) throws ApiError {
        String token = params.get("pageToken");
        if (token == null || token.isEmpty()) {
            return 0;
        }
        try {
            String decoded = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
            if (decoded.startsWith("offset:")) {
                int offset = Integer.parseInt(decoded.substring("offset:".length()));
                if (offset >= 0 && offset <= size) {
                    return offset;
                }
            }
        } catch (IllegalArgumentException e) {
            // not a token of ours: reported below
        }
        throw new ApiError(400, "invalidPageToken", "The request specifies an invalid page token.");
    }

    private static String token(int offset) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(("offset:" + offset).getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject snippet(JSONObject video) throws JSONException {
        String channelId = video.optString("channelId");
        JSONObject channel = channels.get(channelId);
        JSONObject snippet = new JSONObject();
        snippet.put("publishedAt", video.optString("publishedAt"));
        snippet.put("channelId", channelId);
        snippet.put("title", video.optString("title"));
        snippet.put("description", video.optString("description"));
        if (video.has("thumbnail")) {
            JSONObject thumbnail = new JSONObject().put("url", video.getString("thumbnail"));
            // One URL stands for all three sizes and no width or height is given, unlike YouTube,
            // whose thumbnails differ per size and carry their dimensions.
            snippet.put("thumbnails", new JSONObject().put("default", thumbnail).put("medium", thumbnail).put("high", thumbnail));
        }
        snippet.put("channelTitle", channel == null ? "" : channel.optString("title"));
        return snippet;
    }

    private static JSONObject error(ApiError e) {
        try {
            JSONObject detail = new JSONObject().put("message", e.getMessage()).put("domain", "youtube.api").put("reason", e.reason);
            return new JSONObject().put("error", new JSONObject().put("code", e.code).put("message", e.getMessage())
                    .put("errors", new JSONArray().put(detail)));
        } catch (JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }
}
