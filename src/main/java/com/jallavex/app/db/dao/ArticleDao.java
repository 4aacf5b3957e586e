package com.jallavex.app.db.dao;

import android.arch.lifecycle.LiveData;
import android.arch.paging.DataSource;
import android.arch.persistence.db.SupportSQLiteQuery;

import com.jallavex.app.db.entity.FeedItem;

import java.util.List;

/**
 * Article access for FeedItem rows: single reads, id arrays, counts, LiveData counters and paged
 * factories for list screens.
 */
public interface ArticleDao {

    List<Long> insertArticles(List<FeedItem> feedItems);

    int updateArticles(List<FeedItem> feedItems);

    void appendTags(int id, List<String> tags);

    int updateArticleTimestamp(int id, String tag, long timestamp);

    void replaceTags(int feedId, List<String> mimeTypes);

    void clearTags(int feedId, List<String> mimeTypes);

    /**
     * Every create() on a returned factory yields a fresh paged source, because an invalidated
     * source cannot be reused.
     */
    DataSource.Factory<Integer, FeedItem> pagedArticles();

    DataSource.Factory<Integer, FeedItem> pagedByFeed(int feedId);

    void deleteByIds(List<Integer> id);

    void deleteAll();

    DataSource.Factory<Integer, FeedItem> pagedStarred();

    DataSource.Factory<Integer, FeedItem> pagedSaved();

    DataSource.Factory<Integer, FeedItem> pagedRecent();

    DataSource.Factory<Integer, FeedItem> pagedByCategory(int categoryId);

    DataSource.Factory<Integer, FeedItem> pagedByChannel(int tag);

    DataSource.Factory<Integer, FeedItem> pagedByTag(String tag);

    DataSource.Factory<Integer, FeedItem> pagedUnread();

    DataSource.Factory<Integer, FeedItem> pagedAll();

    DataSource.Factory<Integer, FeedItem> pagedAfter(int id);

    DataSource.Factory<Integer, FeedItem> pagedByQuery(String ourPosition);

    List<FeedItem> getArticlesPage(int feedId, String query, int offset);

    FeedItem getArticle(int id, String url);

    FeedItem getArticleById(int id);

    List<FeedItem> getArticlesByIds(List<Long> ids);

    String getArticleUrl(int id);

    /**
     * Methods returning int[] give article ids only; rows must be loaded separately, for example
     * through getArticleById.
     */
    int[] findIdsByTag(String tag);

    int[] findIdsByCategory(int tag);

    int[] findIdsNewestFirst();

    int[] findIdsOldestFirst();

    List<String> getAllTagNames();

    List<String> getAllTags();

    int[] findIdsByQuery(String query);

    int countByQuery(String query);

    int[] findUnreadIdsByFeed(int feedId);

    int[] findStarredIdsAsc();

    int[] findStarredIds();

    int[] findIdsByCategoryUnread(int categoryId);

    int[] findIdsByFeed(int feedId);

    int[] findAllIds();

    int[] findAllIdsSorted();

    int getArticleCount();

    int countArticlesByFeed(int feedId);

    LiveData<Integer> observeUnreadCount();

    LiveData<Integer> observeArticleCount();

    List<Integer> getArticleIds();

    int countByFeedAndTag(int feedId, String mimeType);

    int countByTag(String query);

    /**
     * The query is built by the caller, so its SQL is not fixed by this interface.
     */
    int executeRawUpdate(SupportSQLiteQuery query);
}
