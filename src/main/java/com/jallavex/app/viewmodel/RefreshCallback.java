package com.jallavex.app.viewmodel;

import android.arch.paging.PagedList;

import com.jallavex.app.db.entity.YoutubeSearch;

/**
 * Only onItemAtEndLoaded() does any work, continuing the search with the view model's current query; onZeroItemsLoaded() is left
 * empty.
 */
class RefreshCallback extends PagedList.BoundaryCallback<YoutubeSearch> {

    final YoutubeViewModel viewModel;

    RefreshCallback(YoutubeViewModel viewModel) {
        super();
        this.viewModel = viewModel;
    }

    @Override
    public void onZeroItemsLoaded() {
    }

    @Override
    public void onItemAtEndLoaded(YoutubeSearch itemAtEnd) {
        viewModel.syncSearchIfNeeded(viewModel.searchQuery);
    }
}
