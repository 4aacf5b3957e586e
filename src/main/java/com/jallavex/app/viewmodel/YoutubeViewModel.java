package com.jallavex.app.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.n;
import android.content.Context;
import android.text.TextUtils;

import androidx.work.p;
import androidx.work.r;

import b.a.b.e_2;
import b.a.b.g_2;

import com.jallavex.app.MyApplication;
import com.jallavex.app.TaskExecutors;
import com.jallavex.app.db.ContentRepository;
import com.jallavex.app.db.entity.FeedItem2;
import com.jallavex.app.db.entity.YoutubeSearch;
import com.jallavex.app.db.entity.YoutubeTypeEntity;
import com.jallavex.app.utils.PreferenceUtils;
import com.jallavex.app.service.YoutubeSearchWorker;
import com.jallavex.app.service.YoutubeTypeSyncWorker;

import java.util.List;

/**
 * The getters always return the same three holders, so callers can observe them before any load
 * has run.
 */
public class YoutubeViewModel extends AndroidViewModel {

    private ContentRepository database;
    private final n<g_2<YoutubeSearch>> typeListData;
    private final n<g_2<FeedItem2>> videoListData;
    private final n<List<YoutubeTypeEntity>> channelsData;
    private TaskExecutors appExecutors;
    private p workManager;
    /**
     * Read by RefreshCallback when the end of the search list is reached; set it before loading so
     * that the next page uses the current query.
     */
    public String searchQuery;

    public YoutubeViewModel(Application application) {
        super(application);
        appExecutors = new TaskExecutors();
        workManager = p.f();
        database = ((MyApplication) application).getDao();
        typeListData = new n<>();
        videoListData = new n<>();
        channelsData = new n<>();
        typeListData.t(null);
        videoListData.t(null);
        channelsData.t(null);
    }

    public LiveData<List<r>> getSearchWorkInfo(String tag) {
        return workManager.g(tag);
    }

    public LiveData<g_2<YoutubeSearch>> getTypeListData() {
        return typeListData;
    }

    public LiveData<g_2<FeedItem2>> getVideoListData() {
        return videoListData;
    }

    public LiveData<List<YoutubeTypeEntity>> getChannelsData() {
        return channelsData;
    }

    public LiveData<List<r>> getSyncWorkInfo(String tag) {
        return workManager.g(tag);
    }

    public void loadTypes() {
        appExecutors.getNetworkExecutor().execute(() -> {
            try {
                g_2.f_2.a pagedConfig = new g_2.f_2.a();
                pagedConfig.b(true);
                pagedConfig.e(5);
                pagedConfig.c(20);
                pagedConfig.d(20);
                e_2 pagedListBuilder = new e_2<>(database.getDatabase().getTypeDao().pagedAll(), pagedConfig.a());
                pagedListBuilder.d(appExecutors.getNetworkExecutor());

                // The callback keeps this view model so it can read searchQuery at the moment it
                // fires.
                RefreshCallback refreshCallback = new RefreshCallback(this);
                pagedListBuilder.c(refreshCallback);

                LiveData<g_2<YoutubeSearch>> typeFeedLiveData = pagedListBuilder.a();
                typeListData.u(typeFeedLiveData, typeListData::r);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void loadChannels() {
        appExecutors.getNetworkExecutor().execute(() -> {
            try {
                LiveData<List<YoutubeTypeEntity>> feedLiveData = database.observeChannels();
                channelsData.u(feedLiveData, channelsData::r);

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Enqueues only when no token is stored and no search is flagged as syncing; while the flag
     * stays set, further calls do nothing.
     */
    public void startSearch(String query) {
        Context context = b().getApplicationContext();
        String token = PreferenceUtils.getSearchSyncToken(context);
        if (!PreferenceUtils.isSearchSyncing(context) && TextUtils.isEmpty(token)) {
            PreferenceUtils.setSearchSyncing(context, true);
            YoutubeSearchWorker.enqueueSearchIfEmpty(query);
        }
    }

    /**
     * Requires a non-empty token, the opposite of startSearch, so the two never enqueue in the
     * same state; package-private for RefreshCallback.
     */
    final void syncSearchIfNeeded(String query) {
        Context context = b().getApplicationContext();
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
     * Syncing flags and tokens are kept per type id, so each type syncs independently of the
     * others.
     */
    private void syncTypeIfEmpty(int typeId, String uniqueId, boolean isChannel) {
        Context context = b().getApplicationContext();

        String token = PreferenceUtils.getTypeSyncToken(context, typeId);

        if (!PreferenceUtils.isTypeSyncing(context, typeId) && TextUtils.isEmpty(token)) {
            PreferenceUtils.setTypeSyncing(context, typeId, true);
            YoutubeTypeSyncWorker.enqueueIfEmpty(typeId, uniqueId, isChannel);
        }
    }

    private void syncTypeIfNeeded(final int typeId, String uniqueId, boolean isChannel) {
        Context context = b().getApplicationContext();

        String token = PreferenceUtils.getTypeSyncToken(context, typeId);

        if (!PreferenceUtils.isTypeSyncing(context, typeId) && !TextUtils.isEmpty(token)) {
            PreferenceUtils.setTypeSyncing(context, typeId, true);
            YoutubeTypeSyncWorker.enqueueSync(typeId, uniqueId, isChannel);
        }
    }

    /**
     * Paged video list for one type, read from the database; the callback below asks the worker
     * for more pages.
     */
    private LiveData<g_2<FeedItem2>> createPagedFeed(final int typeId, String uniqueId) {
        g_2.f_2.a pagedConfig = new g_2.f_2.a();
        pagedConfig.b(true);
        pagedConfig.e(5);
        pagedConfig.c(20);
        pagedConfig.d(20);
        e_2 pagedListBuilder = new e_2<>(database.getDatabase().getVideoDao().pagedByType(typeId), pagedConfig.a());
        pagedListBuilder.d(appExecutors.getNetworkExecutor());

        // Fetches the first page when the list is empty and the next page when its end is reached
        pagedListBuilder.c(new g_2.c_2<FeedItem2>() {
            @Override
            public void c() {
                syncTypeIfEmpty(typeId, uniqueId, true);
            }

            @Override
            public void a(FeedItem2 itemAtEnd) {
                syncTypeIfNeeded(typeId, uniqueId, true);
            }
        });
        return pagedListBuilder.a();
    }

    /**
     * Same as createPagedFeed, but reads pagedByTypeAlt and passes isChannel as false to both sync
     * calls.
     */
    private LiveData<g_2<FeedItem2>> createPagedFeedAlt(final int typeId, String uniqueId) {
        g_2.f_2.a pagedConfig = new g_2.f_2.a();
        pagedConfig.b(true);
        pagedConfig.e(5);
        pagedConfig.c(20);
        pagedConfig.d(20);
        e_2 pagedListBuilder = new e_2<>(database.getDatabase().getVideoDao().pagedByTypeAlt(typeId), pagedConfig.a());
        pagedListBuilder.d(appExecutors.getNetworkExecutor());

        pagedListBuilder.c(new g_2.c_2<FeedItem2>() {
            @Override
            public void c() {
                syncTypeIfEmpty(typeId, uniqueId, false);
            }

            @Override
            public void a(FeedItem2 itemAtEnd) {
                syncTypeIfNeeded(typeId, uniqueId, false);
            }
        });
        return pagedListBuilder.a();
    }

    public void loadVideoList(int typeId, String uniqueId, boolean isChannel) {

        appExecutors.getNetworkExecutor().execute(() -> {
            try {
                // isChannel chooses the source, and the chosen feed then passes the same flag on
                // to the sync worker.
                LiveData<g_2<FeedItem2>> videoFeeds = isChannel ? createPagedFeed(typeId, uniqueId) : createPagedFeedAlt(typeId, uniqueId);
                videoListData.u(videoFeeds, videoListData::r);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void deleteChannel(int channelId) {
        appExecutors.getNetworkExecutor().execute(() -> {
            try {
                database.deleteFeedItem(channelId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void clearAll() {
        appExecutors.getNetworkExecutor().execute(() -> {
            try {
                database.deleteAllYoutubeSearches();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
