/*
 * Declares feed storage: bulk insert, single update, lookups by id or by category, and a feed's
 * category id.
 */
package com.jallavex.app.db.dao;

import com.jallavex.app.db.entity.FeedLink;

import java.util.List;

public interface FeedDao {

    void insertFeeds(List<FeedLink> feedLinks);

    void updateFeed(FeedLink feedLink);

    FeedLink getFeedById(int id);

    List<FeedLink> getAllFeeds();

    List<FeedLink> getFeedsByCategory(int categoryId);

    int getCategoryId(int feedId);
}
