/*
 * Turns the bundled defaults JSON into entity lists for seeding. Each method parses the whole
 * string again and walks the first element of the top-level "defaults" array, reading
 * "category_feeds" for categories and feeds and "youtube" for YouTube entries. A missing key or a
 * wrong type throws JSONException to the caller.
 */
package com.jallavex.app.db;

import com.jallavex.app.db.entity.Category;
import com.jallavex.app.db.entity.FeedLink;
import com.jallavex.app.db.entity.YoutubeTypeEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultDataParser {


    public static List<Category> parseCategories(String json) throws JSONException {
        List<Category> data = new ArrayList<>();
        JSONObject rootObject = new JSONObject(json);
        // Only index 0 of "defaults" is read; any further elements are ignored.
        JSONArray categories = rootObject
                .getJSONArray("defaults")
                .getJSONObject(0)
                .getJSONArray("category_feeds");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject categProp = categories.getJSONObject(i);
            Category category = new Category();
            String title = categProp.getString("category");
            category.setTitle(title);
            data.add(category);
        }
        return data;
    }

    public static List<FeedLink> parseFeeds(String json) throws JSONException {
        List<FeedLink> feedlist = new ArrayList<>();
        JSONObject rootObject = new JSONObject(json);
        JSONArray rootArray = rootObject
                .getJSONArray("defaults")
                .getJSONObject(0)
                .getJSONArray("category_feeds");
        // Category ids are counted rather than read: feeds of the first category_feeds element get
        // 1, the second's get 2, and so on. These must match the ids the category rows receive
        // when parseCategories' list is inserted into the empty table.
        int categId = 0;
        for (int i = 0; i < rootArray.length(); i++) {
            categId++;
            JSONArray feeds = rootArray.getJSONObject(i).getJSONArray("feeds");
            for (int j = 0; j < feeds.length(); j++) {
                FeedLink newFeed = new FeedLink();
                JSONObject feedProperties = feeds.getJSONObject(j);
                newFeed.setCategoryId(categId);
                newFeed.setTitle(feedProperties.getString("name"));
                newFeed.setFeedUrl(feedProperties.getString("url"));
                // getString throws when a feed lacks name, url or web, which aborts the whole
                // parse rather than skipping that feed.
                newFeed.setSiteUrl(feedProperties.getString("web"));
                feedlist.add(newFeed);
            }
        }
        return feedlist;
    }

    public static List<YoutubeTypeEntity> parseYoutubeTypes(String json) throws JSONException {
        List<YoutubeTypeEntity> data = new ArrayList<>();
        JSONObject rootObject = new JSONObject(json);
        JSONArray rootArray = rootObject
                .getJSONArray("defaults")
                .getJSONObject(0)
                .getJSONArray("youtube");
        for (int i = 0; i < rootArray.length(); i++) {
            JSONObject jsonObject = rootArray.getJSONObject(i);
            String uniqueId = jsonObject.getString("id");
            String title = jsonObject.getString("name");
            // ids starting with "PL" are playlists, everything else is a channel
            int isChannel = !uniqueId.startsWith("PL") ? 1 : 0;
            YoutubeTypeEntity channel =
                    new YoutubeTypeEntity(uniqueId, title, isChannel, 0);
            data.add(channel);
        }
        return data;
    }
}
