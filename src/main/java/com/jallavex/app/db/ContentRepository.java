/*
 * Gives the rest of the app one shared access point to the app database. Each public method passes
 * its arguments to one DAO taken from the held AppDatabase and returns that DAO's result
 * unchanged. It adds no caching, merging or threading of its own. Articles, feeds, categories,
 * channels, video items and search rows each go through their own DAO getter, so callers only ever
 * need this object. getInstance creates the object once, and it keeps the first database it was
 * given.
 */
package com.jallavex.app.db;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteQuery;

import com.jallavex.app.db.entity.Category;
import com.jallavex.app.db.entity.FeedItem;
import com.jallavex.app.db.entity.FeedItem2;
import com.jallavex.app.db.entity.FeedLink;
import com.jallavex.app.db.entity.YoutubeSearch;
import com.jallavex.app.db.entity.YoutubeTypeEntity;

import java.util.List;

public class ContentRepository {

    /**
     * Created lazily and shared process-wide; it stays null until the first getInstance call.
     */
    private static ContentRepository instance;
    /**
     * Fixed at construction. Every method fetches its DAO from this one object on each call rather
     * than holding DAO references.
     */
    private final AppDatabase database;

    private ContentRepository(AppDatabase database) {
        this.database = database;
    }

    /**
     * Returns the shared repository and builds it on the first call. The null check is repeated
     * under the class lock, so two threads that both pass the outer check cannot both construct an
     * instance. After creation, the argument of later calls is ignored: passing a different
     * database still returns the repository bound to the first one.
     */
    public static ContentRepository getInstance(AppDatabase database) {
        if (instance == null) {
            synchronized (ContentRepository.class) {
                if (instance == null) {
                    instance = new ContentRepository(database);
                }
            }
        }
        return instance;
    }

    public void insertYoutubeSearches(List<YoutubeSearch> list) {
        database.getYoutubeSearchDao().insertYoutubeSearches(list);
    }

    /**
     * Passes the video DAO's long[] result back to the caller untouched. Its length and meaning
     * are set by that DAO's insertAll.
     */
    public long[] insertFeedItems(List<FeedItem2> list) {
        return database.getYoutubeVideoDao().insertAll(list);
    }

    public List<Long> insertArticles(List<FeedItem> articles) {
        return database.getEntryDao().insertArticles(articles);
    }

    public List<Category> getAllCategories() {
        return database.getCategoryDao().getAllCategories();
    }

    public List<FeedLink> getAllFeeds() {
        return database.getFeedDao().getAllFeeds();
    }

    public List<YoutubeTypeEntity> getAllChannels() {
        return database.getYoutubeTypeDao().getAllChannels();
    }

    public List<String> getBookmarkedUrls() {
        return database.getEntryDao().getBookmarkedUrls();
    }

    public Category getCategoryById(int categoryId) {
        return database.getCategoryDao().getCategoryById(categoryId);
    }

    /**
     * Exposes the held database so callers can reach DAO methods this class does not wrap.
     */
    public AppDatabase getDatabase() {
        return database;
    }

    public List<Integer> getArticleIds() {
        return database.getEntryDao().getArticleIds();
    }

    public FeedItem getArticle(int feedId, String url) {
        return database.getEntryDao().getArticle(feedId, url);
    }

    public FeedItem getArticleById(int articleId) {
        return database.getEntryDao().getArticleById(articleId);
    }

    public String getArticleUrl(int articleId) {
        return database.getEntryDao().getArticleUrl(articleId);
    }

    public FeedLink getFeedById(int feedId) {
        return database.getFeedDao().getFeedById(feedId);
    }

    public List<FeedLink> getFeedsByCategory(int categoryId) {
        return database.getFeedDao().getFeedsByCategory(categoryId);
    }

    /**
     * Counts the rows of this feed with this url.
     */
    public int countArticles(int feedId, String url) {
        return database.getEntryDao().countByFeedAndUrl(feedId, url);
    }

    /**
     * The date is passed as a long millisecond value, the same unit the other date fields in these
     * entities use.
     */
    public int countByFeedTitleAndDate(int feedId, String title, long dateMillis) {
        return database.getEntryDao().countByFeedTitleAndDate(feedId, title, dateMillis);
    }

    /**
     * Looks items up by the same key pair as getFeedItem: a type id plus a video id string.
     */
    public int countFeedItems(int typeId, String videoId) {
        return database.getYoutubeVideoDao().countByTypeAndVideoId(typeId, videoId);
    }

    public List<String> getReadUrls() {
        return database.getEntryDao().getReadUrls();
    }

    /**
     * Returns the DAO's LiveData as is, so observers keep getting new values, unlike the one-time
     * int from countUnread.
     */
    public LiveData<Integer> observeUnreadBookmarkedCount() {
        return database.getEntryDao().observeUnreadBookmarkedCount();
    }

    public LiveData<Integer> observeUnreadCount() {
        return database.getEntryDao().observeUnreadCount();
    }

    public FeedItem2 getFeedItem(int typeId, String videoId) {
        return database.getYoutubeVideoDao().findByTypeAndVideoId(typeId, videoId);
    }

    public YoutubeTypeEntity getChannel(String channelId) {
        return database.getYoutubeTypeDao().getChannel(channelId);
    }

    public int countUnread() {
        return database.getEntryDao().countUnread();
    }

    public int countUnreadByCategory(int categoryId) {
        return database.getEntryDao().countUnreadByCategory(categoryId);
    }

    public LiveData<List<YoutubeTypeEntity>> observeChannels() {
        return database.getYoutubeTypeDao().observeChannels();
    }

    /**
     * Runs a caller-built query through the article DAO and returns its int result. The SQL and
     * its bind arguments come entirely from the caller.
     */
    public int executeRawUpdate(SupportSQLiteQuery query) {
        return database.getEntryDao().executeRawUpdate(query);
    }

    /**
     * Clears the recently-read flag of every article row; no feed or id filter is applied.
     */
    public void clearRecentRead() {
        database.getEntryDao().clearRecentRead();
    }

    public int updateArticles(List<FeedItem> feedItems) {
        return database.getEntryDao().updateArticles(feedItems);
    }

    /**
     * The flag is an int, not a boolean, and is passed through unchanged. The two setters below
     * follow the same pattern, and each acts on rows chosen by url rather than by id.
     */
    public void setBookmarkedByUrls(int isBookmarked, List<String> urls) {
        database.getEntryDao().setBookmarkedByUrls(isBookmarked, urls);
    }

    public void setRecentReadByUrls(int isRecentRead, List<String> urls) {
        database.getEntryDao().setRecentReadByUrls(isRecentRead, urls);
    }

    public void setUnreadByUrls(int isUnread, List<String> urls) {
        database.getEntryDao().setUnreadByUrls(isUnread, urls);
    }

    public void updateFeed(FeedLink feedLink) {
        database.getFeedDao().updateFeed(feedLink);
    }

    /**
     * Returns the channel DAO's int result unchanged.
     */
    public int updateChannels(List<YoutubeTypeEntity> channels) {
        return database.getYoutubeTypeDao().updateChannels(channels);
    }

    public int updateFeedItems(List<FeedItem2> videos) {
        return database.getYoutubeVideoDao().updateAll(videos);
    }

    /**
     * The channel is addressed by its uniqueId string, while getChannel and deleteChannel take a
     * channelId.
     */
    public void updateOrderNum(int orderNum, String uniqueId) {
        database.getYoutubeTypeDao().updateOrderNum(orderNum, uniqueId);
    }

    /**
     * Despite the singular name, this removes every video item of the given type, because the DAO
     * call deletes by type id.
     */
    public void deleteFeedItem(int typeId) {
        database.getYoutubeVideoDao().deleteByType(typeId);
    }

    /**
     * Removes the video items of all types at once. Compare deleteFeedItem, which removes only one
     * type.
     */
    public void deleteAllFeedItems() {
        database.getYoutubeVideoDao().deleteAll();
    }

    /**
     * Takes article ids of the kind returned by getArticleIds.
     */
    public void deleteArticles(List<Integer> articleIds) {
        database.getEntryDao().deleteByIds(articleIds);
    }

    public void deleteAllYoutubeSearches() {
        database.getYoutubeSearchDao().deleteAll();
    }

    public void deleteChannel(String channelId) {
        database.getYoutubeTypeDao().deleteChannel(channelId);
    }
}
