/*
 * Runs a YouTube search screen around a SearchView and a paged result list. The query listener
 * feeds the suggestion adapter from a newline-separated list of recent queries in the default
 * preferences and sends submitted text to search(). search resets the stored token and flag and
 * the view model's results before it starts the new query. The view model's LiveData supplies
 * paged lists to the inner adapter's AsyncPagedListDiffer, which compares rows by video id and
 * binds them into the shared video row holder.
 */
package com.jallavex.app.ui.activities;

import android.arch.lifecycle.ViewModelProviders;
import android.arch.paging.AsyncPagedListDiffer;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallavex.app.R;
import com.jallavex.app.core.adapter.VideoAdapter;
import com.jallavex.app.db.entity.YoutubeSearch;
import com.jallavex.app.ui.adapter.SearchSuggestionAdapter;
import com.jallavex.app.util.PreferenceUtils;
import com.jallavex.app.util.ThemeUtils;
import com.jallavex.app.viewmodel.YoutubeViewModel;

import java.util.ArrayList;

/**
 * YouTube search: a submitted query replaces the stored results with the first page from the
 * search worker, the end of the list loads the next page, and a row plays its video. The
 * suggestions are the recent queries that start with the typed text.
 */
public class YoutubeSearchActivity extends BaseActivity {

    /**
     * Holds up to ten queries joined by newlines, newest first.
     */
    private static final String RECENT_QUERIES = "youtube_recent_searches";

    private YoutubeViewModel viewModel;
    private SearchSuggestionAdapter suggestionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        SearchResultAdapter resultAdapter = new SearchResultAdapter();
        RecyclerView recyclerView = findViewById(R.id.youtube_search_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(resultAdapter);

        SearchView searchView = findViewById(R.id.youtube_search_view);
        suggestionAdapter = new SearchSuggestionAdapter(this);
        searchView.setSuggestionsAdapter(suggestionAdapter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // This runs on every keystroke; empty text matches every stored query, since each
                // string starts with "".
                suggestionAdapter.updateSuggestions(getRecentQueries(newText));
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                searchView.clearFocus();
                return true;
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning false leaves the selection to SearchView's default handling.
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Passing true submits the query, so a picked suggestion goes through search() and
                // moves to the front of the recent list.
                searchView.setQuery(suggestionAdapter.getTitle(position), true);
                return true;
            }
        });

        viewModel = ViewModelProviders.of(this).get(YoutubeViewModel.class);
        // The view model outlives a recreation and keeps its list, so the list is built once.
        if (viewModel.getTypeListData().getValue() == null) {
            viewModel.loadTypes();
        }
        // Each new paged list is diffed against the previous one before the rows change.
        viewModel.getTypeListData().observe(this, resultAdapter.differ::submitList);
    }

    /**
     * Clears the old results, token and flag, so that startSearch fetches the first page of the
     * new query; RefreshCallback reads searchQuery for the pages after it.
     */
    private void search(String query) {
        // Null or empty queries are ignored and are not saved as recent.
        if (TextUtils.isEmpty(query)) return;
        saveRecentQuery(query);
        PreferenceUtils.setSearchSyncToken(this, "");
        PreferenceUtils.setSearchSyncing(this, false);
        viewModel.clearSearchResults();
        viewModel.searchQuery = query;
        viewModel.startSearch(query);
    }

    private ArrayList<String> getRecentQueries(String prefix) {
        ArrayList<String> queries = new ArrayList<>();
        String stored = PreferenceManager.getDefaultSharedPreferences(this).getString(RECENT_QUERIES, "");
        for (String query : stored.split("\n")) {
            // The match is case-insensitive: stored "Cats" and "car" both match the prefix "CA".
            // An empty preference splits into one empty string, which is skipped.
            if (!query.isEmpty() && query.toLowerCase().startsWith(prefix.toLowerCase())) {
                queries.add(query);
            }
        }
        return queries;
    }

    // Newest first, at most ten.
    private void saveRecentQuery(String query) {
        ArrayList<String> queries = getRecentQueries("");
        // The removal is case-sensitive, so "Cats" and "cats" are both kept, but an exact repeat
        // moves to the front instead of appearing twice.
        queries.remove(query);
        queries.add(0, query);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // With ten stored queries and a new one the list holds eleven, and subList keeps the first
        // ten, dropping the oldest.
        editor.putString(RECENT_QUERIES, TextUtils.join("\n", queries.subList(0, Math.min(10, queries.size())))).apply();
    }

    private void playVideo(YoutubeSearch video) {
        // The quality preference is stored as text and parsed to an int here.
        int quality = Integer.parseInt(PreferenceUtils.getVideoQuality(this));
        ThemeUtils.playVideo(this, video.getVideoId(), quality);
    }

    private class SearchResultAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

        /**
         * The differ posts its changes to this adapter, so the adapter needs no list of its own.
         */
        final AsyncPagedListDiffer<YoutubeSearch> differ = new AsyncPagedListDiffer<>(this, new DiffUtil.ItemCallback<YoutubeSearch>() {
            @Override
            public boolean areItemsTheSame(YoutubeSearch oldItem, YoutubeSearch newItem) {
                return TextUtils.equals(oldItem.getVideoId(), newItem.getVideoId());
            }

            @Override
            public boolean areContentsTheSame(YoutubeSearch oldItem, YoutubeSearch newItem) {
                // Only the title and thumbnail count as content, so a change to the views or
                // duration alone does not rebind the row.
                return TextUtils.equals(oldItem.getTitle(), newItem.getTitle())
                        && TextUtils.equals(oldItem.getThumbUrl(), newItem.getThumbUrl());
            }
        });

        @Override
        public VideoAdapter.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video, parent, false);
            VideoAdapter.VideoViewHolder holder = new VideoAdapter.VideoViewHolder(itemView);
            // Search rows have no share action.
            holder.shareButton.setVisibility(View.GONE);
            return holder;
        }

        @Override
        public void onBindViewHolder(VideoAdapter.VideoViewHolder holder, int position) {
            YoutubeSearch video = differ.getItem(position);
            // A placeholder row (not loaded yet) is shown empty and does nothing on click.
            if (video == null) {
                holder.bind("", null, "", 0, "", "", null);
                holder.itemView.setOnClickListener(null);
                return;
            }
            holder.bind(video.getTitle(), video.getChannel(), video.getDate(), video.getDateMillis(),
                    video.getDuration(), video.getViews(), video.getThumbUrl());
            holder.itemView.setOnClickListener(v -> playVideo(video));
        }

        @Override
        public int getItemCount() {
            // The count includes placeholders, and differ.getItem in onBindViewHolder asks the
            // paged list to load the pages around the bound position.
            return differ.getItemCount();
        }
    }
}
