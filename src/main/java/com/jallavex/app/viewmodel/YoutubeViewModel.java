/*
 * Supplies the YouTube screens with paged search results, paged video lists per type and the list
 * of stored types. Each is exposed as a MediatorLiveData whose source is built on the network
 * executor and attached on the main thread. Boundary callbacks on the paged lists queue
 * YoutubeTypeSyncWorker or YoutubeSearchWorker jobs when a list is empty or reaches its end.
 * Whether a job is queued depends on a syncing flag and a continuation token kept in
 * PreferenceUtils: no token means a first fetch, a stored token means the next page. The flag is
 * set before enqueueing, so callbacks that arrive while it stays set queue nothing.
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

import com.jallavex.app.MyApplication;
import com.jallavex.app.TaskExecutors;
import com.jallavex.app.db.ContentRepository;
import com.jallavex.app.db.entity.FeedItem2;
import com.jallavex.app.db.entity.YoutubeSearch;
import com.jallavex.app.db.entity.YoutubeTypeEntity;
import com.jallavex.app.util.PreferenceUtils;
import com.jallavex.app.service.YoutubeSearchWorker;
import com.jallavex.app.service.YoutubeTypeSyncWorker;

import java.util.List;

public class YoutubeViewModel extends AndroidViewModel {

    private ContentRepository repository;
    private final MediatorLiveData<PagedList<YoutubeSearch>> typeListData;
    private final MediatorLiveData<PagedList<FeedItem2>> videoListData;
    private final MediatorLiveData<List<YoutubeTypeEntity>> channelsData;
    /**
     * The attached video source, replaced on each loadVideoList so only one type's list feeds
     * videoListData.
     */
    private LiveData<PagedList<FeedItem2>> videoSource;
    private TaskExecutors appExecutors;
    private WorkManager workManager;
    /**
     * Read by RefreshCallback when the search list reaches its end, to request the next page of
     * this query.
     */
    public String searchQuery;

    public YoutubeViewModel(Application application) {
        super(application);
        appExecutors = new TaskExecutors();
        workManager = WorkManager.getInstance();
        repository = ((MyApplication) application).getRepository();
        typeListData = new MediatorLiveData<>();
        videoListData = new MediatorLiveData<>();
        channelsData = new MediatorLiveData<>();
        // Each LiveData holds null until a source is attached.
        typeListData.setValue(null);
        videoListData.setValue(null);
        channelsData.setValue(null);
    }

    public LiveData<List<WorkInfo>> getSearchWorkInfo(String tag) {
        return workManager.getWorkInfosByTagLiveData(tag);
    }

    public LiveData<PagedList<YoutubeSearch>> getTypeListData() {
        return typeListData;
    }

    public LiveData<PagedList<FeedItem2>> getVideoListData() {
        return videoListData;
    }

    public LiveData<List<YoutubeTypeEntity>> getChannelsData() {
        return channelsData;
    }

    public LiveData<List<WorkInfo>> getSyncWorkInfo(String tag) {
        return workManager.getWorkInfosByTagLiveData(tag);
    }

    public void loadTypes() {
        appExecutors.getNetworkExecutor().execute(() -> {
            try {
                PagedList.Config.Builder pagedConfig = new PagedList.Config.Builder();
                // With placeholders on, prefetch 5 and pages of 20, the next page is requested
                // when the view comes within 5 items of the loaded end.
                pagedConfig.setEnablePlaceholders(true);
                pagedConfig.setPrefetchDistance(5);
                pagedConfig.setInitialLoadSizeHint(20);
                pagedConfig.setPageSize(20);
                LivePagedListBuilder pagedListBuilder = new LivePagedListBuilder<>(repository.getDatabase().getYoutubeSearchDao().pagedSearches(), pagedConfig.build());
                pagedListBuilder.setFetchExecutor(appExecutors.getNetworkExecutor());

                RefreshCallback refreshCallback = new RefreshCallback(this);
                // Only the end-of-list callback does work, so the first search page has to come
                // from startSearch.
                pagedListBuilder.setBoundaryCallback(refreshCallback);

                LiveData<PagedList<YoutubeSearch>> typeFeedLiveData = pagedListBuilder.build();
                // addSource runs on the main thread, as MediatorLiveData requires.
                appExecutors.getMainThreadExecutor().execute(() -> typeListData.addSource(typeFeedLiveData, typeListData::postValue));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void loadChannels() {
        appExecutors.getNetworkExecutor().execute(() -> {
            try {
                LiveData<List<YoutubeTypeEntity>> channelsLiveData = repository.observeChannels();
                appExecutors.getMainThreadExecutor().execute(() -> channelsData.addSource(channelsLiveData, channelsData::postValue));

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void startSearch(String query) {
        Context context = getApplication().getApplicationContext();
        String token = PreferenceUtils.getSearchSyncToken(context);
        // Queues a fresh search only when none is running and no continuation token is stored;
        // with a token, later pages go through syncSearchIfNeeded instead.
        if (!PreferenceUtils.isSearchSyncing(context) && TextUtils.isEmpty(token)) {
            PreferenceUtils.setSearchSyncing(context, true);
            YoutubeSearchWorker.enqueueSearchIfEmpty(query);
        }
    }

    /**
     * The counterpart of startSearch: it acts only when a token is stored and asks the worker for
     * the next page of query.
     */
    final void syncSearchIfNeeded(String query) {
        Context context = getApplication().getApplicationContext();
        String token = PreferenceUtils.getSearchSyncToken(context);
        if (!PreferenceUtils.isSearchSyncing(context) && !TextUtils.isEmpty(token)) {
            PreferenceUtils.setSearchSyncing(context, true);
            YoutubeSearchWorker.enqueueSearch(query);
        }
    }

    public void startTypeSync() {
        YoutubeTypeSyncWorker.enqueueAll();
    }

    /**
     * Applies the same token rule per type: a type with no stored token gets its first page
     * fetched, unless a sync for that type is already flagged as running.
     */
    private void syncTypeIfEmpty(int typeId, String uniqueId, boolean isChannel) {
        Context context = getApplication().getApplicationContext();

        String token = PreferenceUtils.getTypeSyncToken(context, typeId);

        if (!PreferenceUtils.isTypeSyncing(context, typeId) && TextUtils.isEmpty(token)) {
            PreferenceUtils.setTypeSyncing(context, typeId, true);
            YoutubeTypeSyncWorker.enqueueIfEmpty(typeId, uniqueId, isChannel);
        }
    }

    /**
     * Requests the next page for typeId only when a token for it exists and no sync for it is
     * flagged as running.
     */
    private void syncTypeIfNeeded(final int typeId, String uniqueId, boolean isChannel) {
        Context context = getApplication().getApplicationContext();

        String token = PreferenceUtils.getTypeSyncToken(context, typeId);

        if (!PreferenceUtils.isTypeSyncing(context, typeId) && !TextUtils.isEmpty(token)) {
            PreferenceUtils.setTypeSyncing(context, typeId, true);
            YoutubeTypeSyncWorker.enqueueSync(typeId, uniqueId, isChannel);
        }
    }

    /**
     * Paged video list for one type, read from the repository; the callback below asks the worker
     * for more pages.
     */
    private LiveData<PagedList<FeedItem2>> createChannelFeed(final int typeId, String uniqueId) {
        PagedList.Config.Builder pagedConfig = new PagedList.Config.Builder();
        pagedConfig.setEnablePlaceholders(true);
        pagedConfig.setPrefetchDistance(5);
        pagedConfig.setInitialLoadSizeHint(20);
        pagedConfig.setPageSize(20);
        // Channel videos for the type are read ordered by date, newest first.
        LivePagedListBuilder pagedListBuilder = new LivePagedListBuilder<>(repository.getDatabase().getYoutubeVideoDao().getVideoFactoryByTypeOrderedByDateDesc(typeId), pagedConfig.build());
        pagedListBuilder.setFetchExecutor(appExecutors.getNetworkExecutor());

        // Fetches the first page when the list is empty and the next page when its end is reached
        pagedListBuilder.setBoundaryCallback(new PagedList.BoundaryCallback<FeedItem2>() {
            @Override
            public void onZeroItemsLoaded() {
                // This feed serves channel types only, so both sync calls pass true for isChannel.
                syncTypeIfEmpty(typeId, uniqueId, true);
            }

            @Override
            public void onItemAtEndLoaded(FeedItem2 itemAtEnd) {
                syncTypeIfNeeded(typeId, uniqueId, true);
            }
        });
        return pagedListBuilder.build();
    }

    /**
     * Same as createChannelFeed, but reads getVideoFactoryByTypeOrderedById and passes isChannel as false to both sync
     * calls.
     */
    private LiveData<PagedList<FeedItem2>> createPlaylistFeed(final int typeId, String uniqueId) {
        PagedList.Config.Builder pagedConfig = new PagedList.Config.Builder();
        pagedConfig.setEnablePlaceholders(true);
        pagedConfig.setPrefetchDistance(5);
        pagedConfig.setInitialLoadSizeHint(20);
        pagedConfig.setPageSize(20);
        LivePagedListBuilder pagedListBuilder = new LivePagedListBuilder<>(repository.getDatabase().getYoutubeVideoDao().getVideoFactoryByTypeOrderedById(typeId), pagedConfig.build());
        pagedListBuilder.setFetchExecutor(appExecutors.getNetworkExecutor());

        pagedListBuilder.setBoundaryCallback(new PagedList.BoundaryCallback<FeedItem2>() {
            @Override
            public void onZeroItemsLoaded() {
                syncTypeIfEmpty(typeId, uniqueId, false);
            }

            @Override
            public void onItemAtEndLoaded(FeedItem2 itemAtEnd) {
                syncTypeIfNeeded(typeId, uniqueId, false);
            }
        });
        return pagedListBuilder.build();
    }

    public void loadVideoList(int typeId, String uniqueId, boolean isChannel) {

        appExecutors.getNetworkExecutor().execute(() -> {
            try {
                // isChannel picks the factory: channels ordered by date, playlists by id.
                LiveData<PagedList<FeedItem2>> videoFeeds = isChannel ? createChannelFeed(typeId, uniqueId) : createPlaylistFeed(typeId, uniqueId);
                // Sources change on the main thread, and the type's list chosen before is let go.
                appExecutors.getMainThreadExecutor().execute(() -> {
                    if (videoSource != null) {
                        videoListData.removeSource(videoSource);
                    }
                    videoSource = videoFeeds;
                    videoListData.addSource(videoFeeds, videoListData::postValue);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void deleteTypeVideos(int typeId) {
        appExecutors.getNetworkExecutor().execute(() -> {
            try {
                // Runs the repository delete for typeId on the network executor; any failure is
                // only printed.
                repository.deleteFeedItem(typeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void clearSearchResults() {
        appExecutors.getNetworkExecutor().execute(() -> {
            try {
                repository.deleteAllYoutubeSearches();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
