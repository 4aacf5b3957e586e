package com.jallavex.app.viewmodel;

import b.a.b.g_2;

import com.jallavex.app.db.entity.YoutubeSearch;

/**
 * Only a() does any work, continuing the search with the view model's current query; c() is left
 * empty.
 */
class RefreshCallback extends g_2.c_2<YoutubeSearch> {

    final YoutubeViewModel viewModel;

    RefreshCallback(YoutubeViewModel viewModel) {
        super();
        this.viewModel = viewModel;
    }

    @Override
    public void c() {
    }

    @Override
    public void a(YoutubeSearch itemAtEnd) {
        viewModel.syncSearchIfNeeded(viewModel.searchQuery);
    }
}
