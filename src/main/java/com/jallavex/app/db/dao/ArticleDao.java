/*
 * Declares the article queries. These cover inserts and updates of FeedItem rows, flag setters
 * that act on lists of urls, lookups by id, url or feed, and unread counts as plain ints or
 * LiveData. Article sets are filtered as all, unread, bookmarked or per category and ordered
 * newest or oldest first, or else filtered by a search string. Each such set comes both as a
 * DataSource.Factory for paged lists and as an int[] of ids. The two forms are declared
 * separately, so their filters and orders must be kept in step.
 */
package com.jallavex.app.db.dao;

import android.arch.lifecycle.LiveData;
import android.arch.paging.DataSource;
import android.arch.persistence.db.SupportSQLiteQuery;

import com.jallavex.app.db.entity.FeedItem;

import java.util.List;

public interface ArticleDao {

    List<Long> insertArticles(List<FeedItem> feedItems);

    int updateArticles(List<FeedItem> feedItems);

    /**
     * Like the bookmark and unread setters, this takes the flag as an int and picks rows by url,
     * not by id.
     */
    void setRecentReadByUrls(int isRecentRead, List<String> urls);

    int countByFeedTitleAndDate(int feedId, String title, long dateMillis);

    void setBookmarkedByUrls(int isBookmarked, List<String> urls);

    void setUnreadByUrls(int isUnread, List<String> urls);

    DataSource.Factory<Integer, FeedItem> pagedUnreadNewestFirst();

    DataSource.Factory<Integer, FeedItem> pagedUnreadByCategoryOldestFirst(int categoryId);

    void deleteByIds(List<Integer> ids);

    void clearRecentRead();

    DataSource.Factory<Integer, FeedItem> pagedBookmarkedNewestFirst();

    DataSource.Factory<Integer, FeedItem> pagedUnreadOldestFirst();

    DataSource.Factory<Integer, FeedItem> pagedAllOldestFirst();

    DataSource.Factory<Integer, FeedItem> pagedUnreadByCategoryNewestFirst(int categoryId);

    DataSource.Factory<Integer, FeedItem> pagedAllByCategoryOldestFirst(int categoryId);

    DataSource.Factory<Integer, FeedItem> pagedBookmarkedByQuery(String query);

    DataSource.Factory<Integer, FeedItem> pagedAllNewestFirst();

    DataSource.Factory<Integer, FeedItem> pagedBookmarkedOldestFirst();

    DataSource.Factory<Integer, FeedItem> pagedAllByCategoryNewestFirst(int categoryId);

    DataSource.Factory<Integer, FeedItem> pagedByQuery(String query);

    List<FeedItem> getRelatedArticles(int categoryId, String excludedUrl, int limit);

    FeedItem getArticle(int feedId, String url);

    FeedItem getArticleById(int id);

    /**
     * Takes long ids, the element type insertArticles returns, while the other id lookups use int.
     */
    List<FeedItem> getArticlesByIds(List<Long> ids);

    String getArticleUrl(int id);

    int[] findBookmarkedIdsByQuery(String query);

    int[] findUnreadIdsByCategoryNewestFirst(int categoryId);

    int[] findUnreadIdsNewestFirst();

    int[] findUnreadIdsOldestFirst();

    List<String> getReadUrls();

    List<String> getBookmarkedUrls();

    int[] findIdsByQuery(String query);

    int getFeedIdByUrl(String url);

    int[] findAllIdsByCategoryNewestFirst(int categoryId);

    int[] findBookmarkedIdsNewestFirst();

    int[] findBookmarkedIdsOldestFirst();

    int[] findAllIdsByCategoryOldestFirst(int categoryId);

    int[] findUnreadIdsByCategoryOldestFirst(int categoryId);

    int[] findAllIdsOldestFirst();

    int[] findAllIdsNewestFirst();

    int countUnread();

    int countUnreadByCategory(int categoryId);

    LiveData<Integer> observeUnreadCount();

    LiveData<Integer> observeUnreadBookmarkedCount();

    List<Integer> getArticleIds();

    int countByFeedAndUrl(int feedId, String url);

    int getIdByUrl(String url);

    /**
     * This is the only method here whose SQL is not fixed by its signature: the caller supplies
     * the whole query.
     */
    int executeRawUpdate(SupportSQLiteQuery query);
}
