/*
 * Declares storage for search result rows: bulk insert, a paged read of all rows, and delete-all.
 */
package com.jallavex.app.db.dao;

import android.arch.paging.DataSource;

import com.jallavex.app.db.entity.YoutubeSearch;

import java.util.List;

public interface YoutubeSearchDao {

    void insertYoutubeSearches(List<YoutubeSearch> items);

    DataSource.Factory<Integer, YoutubeSearch> pagedSearches();

    void deleteAll();
}
