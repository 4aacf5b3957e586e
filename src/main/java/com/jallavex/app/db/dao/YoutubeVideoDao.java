package com.jallavex.app.db.dao;

import android.arch.paging.DataSource;

import com.jallavex.app.db.entity.FeedItem2;

import java.util.List;

public interface YoutubeVideoDao {

    long[] insertAll(List<FeedItem2> videos);

    int updateAll(List<FeedItem2> videos);

    void deleteByType(int typeId);

    /**
     * Newest first by date_millis. The type join is a LEFT JOIN, so videos whose type_id has no
     * youtube_type row are still listed.
     */
    DataSource.Factory<Integer, FeedItem2> getVideoFactoryByTypeOrderedByDateDesc(int typeId);

    FeedItem2 findByTypeAndVideoId(int typeId, String videoId);

    int countByTypeAndVideoId(int typeId, String videoId);

    /**
     * Pages the videos of one type, joined with the youtube_type table.
     * @return a paged source factory
     */
    DataSource.Factory<Integer, FeedItem2> getVideoFactoryByTypeOrderedById(int typeId);

    void deleteAll();

}
