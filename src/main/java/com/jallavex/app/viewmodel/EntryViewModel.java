/*
 * Builds paged lists of feed entries from the database and changes their read and bookmark flags.
 * loadEntries picks a data source factory on the network executor through createEntriesFeed. It
 * then swaps that source, on the main thread, into the one MediatorLiveData that getEntries
 * returns, so observers keep one LiveData while its source changes. The flag methods run
 * repository updates on the network executor and print any exception instead of passing it on.
 * Syncing is handed to FeedSyncWorker.
 */
package com.jallavex.app.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;
import android.text.TextUtils;

import androidx.work.WorkManager;
import androidx.work.WorkInfo;

import android.arch.paging.LivePagedListBuilder;
import android.arch.paging.PagedList;
import android.arch.persistence.db.SimpleSQLiteQuery;

import com.jallavex.app.MyApplication;
import com.jallavex.app.TaskExecutors;
import com.jallavex.app.db.ContentRepository;
import com.jallavex.app.db.entity.FeedItem;
import com.jallavex.app.util.PreferenceUtils;
import com.jallavex.app.service.FeedSyncWorker;

import java.util.Collections;
import java.util.List;

public class EntryViewModel extends AndroidViewModel {

    private ContentRepository repository;
    /**
     * The LiveData handed out by getEntries; its value is null until a source delivers a list.
     */
    private final MediatorLiveData<PagedList<FeedItem>> entriesData;
    /**
     * The attached source, changed only on the main thread, so loadEntries can detach it before
     * adding the next one.
     */
    private LiveData<PagedList<FeedItem>> entriesSource;
    private WorkManager workManager;
    private TaskExecutors appExecutors;

    public EntryViewModel(Application application) {
        super(application);
        appExecutors = new TaskExecutors();
        workManager = WorkManager.getInstance();
        repository = ((MyApplication) application).getRepository();
        entriesData = new MediatorLiveData<>();
        entriesData.setValue(null);
    }

    public LiveData<PagedList<FeedItem>> getEntries() {
        return entriesData;
    }

    public LiveData<List<WorkInfo>> getWorkInfosByTag(String tag) {
        return workManager.getWorkInfosByTagLiveData(tag);
    }

    // Picks the paged source from the search state, the entries mode and the oldest-first preference
    private LiveData<PagedList<FeedItem>> createEntriesFeed(Context context,
                                                      final int feedType,
                                                      final int categoryId,
                                                      boolean isSearch,
                                                      String query) {
        android.arch.paging.DataSource.Factory factory;

        // A null or empty query falls through to the normal listing, so a search with no text
        // shows the usual entries.
        if (isSearch && !TextUtils.isEmpty(query)) {
            // Feed type 2 (Bookmarks) searches the bookmarked entries; every other feed type searches all entries.
            if (2 == feedType) {
                factory = repository.getDatabase().getEntryDao().pagedBookmarkedByQuery(query);
            } else {
                factory = repository.getDatabase().getEntryDao().pagedByQuery(query);
            }
        } else {
            // Category ids of 1 or below mean no category filter; 5 selects the by-category
            // factories with 5 as their argument.
            boolean hasCategory = categoryId > 1;
            // Any mode other than "all_entries" selects the pagedUnread factories, and that branch
            // ignores feedType, so type 2 gets the same unread listing as the other types.
            boolean showAll = "all_entries".equals(PreferenceUtils.getEntriesMode(context));
            boolean oldestFirst = PreferenceUtils.isOldestFirst(context);

            if (showAll) {
                if (oldestFirst) {
                    // Feed type 2 gets its own source only in the all-entries mode; otherwise
                    // categoryId alone decides.
                    if (2 == feedType) {
                        factory = repository.getDatabase().getEntryDao().pagedBookmarkedOldestFirst();
                    } else if (hasCategory) {
                        factory = repository.getDatabase().getEntryDao().pagedAllByCategoryOldestFirst(categoryId);
                    } else {
                        factory = repository.getDatabase().getEntryDao().pagedAllOldestFirst();
                    }
                } else {
                    if (2 == feedType) {
                        factory = repository.getDatabase().getEntryDao().pagedBookmarkedNewestFirst();
                    } else if (hasCategory) {
                        factory = repository.getDatabase().getEntryDao().pagedAllByCategoryNewestFirst(categoryId);
                    } else {
                        factory = repository.getDatabase().getEntryDao().pagedAllNewestFirst();
                    }
                }
            } else {
                if (oldestFirst) {
                    if (hasCategory) {
                        factory = repository.getDatabase().getEntryDao().pagedUnreadByCategoryOldestFirst(categoryId);
                    } else {
                        factory = repository.getDatabase().getEntryDao().pagedUnreadOldestFirst();
                    }
                } else {
                    if (hasCategory) {
                        factory = repository.getDatabase().getEntryDao().pagedUnreadByCategoryNewestFirst(categoryId);
                    } else {
                        factory = repository.getDatabase().getEntryDao().pagedUnreadNewestFirst();
                    }
                }
            }
        }

        LivePagedListBuilder pagedListBuilder =
                new LivePagedListBuilder<>(factory, 20);
        // Pages are fetched on the network executor instead of the builder's default executor.
        pagedListBuilder.setFetchExecutor(appExecutors.getNetworkExecutor());
        return pagedListBuilder.build();
    }

    public void loadEntries(Context context,
                            final int feedType,
                            final int categoryId,
                            boolean isSearch,
                            String query) {

        appExecutors.getNetworkExecutor().execute(() -> {
            try {
                LiveData<PagedList<FeedItem>> entries = createEntriesFeed(context, feedType, categoryId, isSearch, query);
                // Sources change on the main thread, and the one chosen before is let go.
                appExecutors.getMainThreadExecutor().execute(() -> {
                    if (entriesSource != null) {
                        entriesData.removeSource(entriesSource);
                    }
                    entriesSource = entries;
                    // postValue forwards each new PagedList from the chosen source to observers of
                    // getEntries.
                    entriesData.addSource(entries, entriesData::postValue);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void markEntriesRead(int categoryId, int entryId, String condition) {
        appExecutors.getNetworkExecutor().execute(() -> {
            try {
                // condition is placed between date_millis and the subquery, so it must be a
                // comparison operator. For example, with "<" every unread entry dated before the
                // entry whose id is entryId is marked read.
                String markAllAsRead = "UPDATE entries SET is_unread = 0 " +
                        "WHERE date_millis " + condition + " (SELECT date_millis FROM entries WHERE id = ?) " +
                        "AND is_unread = 1";

                SimpleSQLiteQuery query;

                // Above 1 the update is limited to feeds in that category; the placeholders are
                // bound in order, entryId then categoryId.
                if (categoryId > 1) {
                    markAllAsRead += " AND feed_id IN (SELECT id FROM feed WHERE category_id = ?)";
                    query = new SimpleSQLiteQuery(markAllAsRead, new Object[]{entryId, categoryId});
                } else {
                    query = new SimpleSQLiteQuery(markAllAsRead, new Object[]{entryId});
                }

                repository.executeRawUpdate(query);
                // After the bulk update, every URL that getReadUrls returns also gets unread 0
                // through setUnreadByUrls; a null or empty result skips that step.
                List<String> urls = repository.getReadUrls();
                if (urls != null && !urls.isEmpty()) {
                    repository.setUnreadByUrls(0, urls);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void markEntryRead(int entryId) {
        appExecutors.getNetworkExecutor().execute(() -> {
            try {
                // The entry's URL is looked up by id, and that URL then gets unread cleared and
                // the recent-read flag set to 1.
                List<String> articleUrl = Collections.singletonList(repository.getArticleUrl(entryId));
                repository.setUnreadByUrls(0, articleUrl);
                repository.setRecentReadByUrls(1, articleUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void syncFeed(int categoryId) {
        // Only enqueues work with FeedSyncWorker and returns at once.
        FeedSyncWorker.enqueueSync(categoryId);
    }

    public void syncFeedByTag(String feedTag) {
        FeedSyncWorker.enqueueSyncByTag(feedTag);
    }

    /**
     * isBookmarked is passed through unchanged as the stored value for every URL in urls, on the
     * network executor.
     */
    public void setBookmarked(int isBookmarked, List<String> urls) {
        appExecutors.getNetworkExecutor().execute(() -> {
            try {
                repository.setBookmarkedByUrls(isBookmarked, urls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void setUnread(int isUnread, List<String> urls) {
        appExecutors.getNetworkExecutor().execute(() -> {
            try {
                repository.setUnreadByUrls(isUnread, urls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
