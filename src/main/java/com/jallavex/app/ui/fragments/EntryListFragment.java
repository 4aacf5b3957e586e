/*
 * Shows a grid of feed entries for one feed type and category id, optionally mixed with native
 * ads, and lets the user refresh, search, open, mark and share entries. onCreateView reads the
 * type, id and query from saved state or arguments, builds an ArticleAdapter, and either wraps it
 * in a MoPubRecyclerAdapter through setupAds or installs it directly. onActivityCreated then gets
 * the EntryViewModel, loads entries, subscribes to its entry list and to two WorkManager tag
 * streams, and starts an initial refresh; those observers drive the refresh spinner and the
 * scrolling. Positions from the displayed list are converted to and from entry positions through
 * adAdapter whenever it exists. Search, menu and popup actions go through the view model or the
 * repository, and the mark-all write runs on a background thread.
 */
package com.jallavex.app.ui.fragments;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.work.WorkInfo;

import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.jallavex.app.AppSettings;
import com.jallavex.app.MyApplication;
import com.jallavex.app.R;
import com.jallavex.app.ui.adapter.ArticleAdapter;
import com.jallavex.app.db.ContentRepository;
import com.jallavex.app.db.entity.FeedItem;
import com.jallavex.app.ui.activities.EntryDetailActivity;
import com.jallavex.app.ui.activities.EntryDetailsActivity;
import com.jallavex.app.ui.activities.MainActivity;
import com.jallavex.app.util.PreferenceUtils;
import com.jallavex.app.util.ThemeUtils;
import com.jallavex.app.viewmodel.EntryViewModel;
import com.jallavex.app.views.GridSpacingItemDecoration;
import com.jallavex.app.views.RecyclerEmptyErrorView;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The same instance acts as the swipe-to-refresh listener, the article click listener and the
 * popup menu listener, so it receives pull gestures, row taps and long-press menu choices.
 */
public class EntryListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        ArticleAdapter.OnArticleClickListener, PopupMenu.OnMenuItemClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private View emptyView;
    private RecyclerEmptyErrorView recyclerView;
    /**
     * Receives every submitted entry list, even when adAdapter wraps it for display.
     */
    private ArticleAdapter entryAdapter;

    /**
     * Both values come from the "position" and "id" bundle keys, in either the arguments or the
     * saved state. They select which entries the view model loads and which refresh work tag is
     * observed.
     */
    private int feedType;
    private int categoryId;
    /**
     * Starts as the empty string, which setSearchQuery compares against. onSaveInstanceState
     * stores it and onCreateView restores it.
     */
    private String searchQuery = "";

    private EntryViewModel viewModel;

    /**
     * Only setupAds creates it. It stays null when native ads are disabled, and then the position
     * conversions return their input unchanged.
     */
    private MoPubRecyclerAdapter adAdapter;
    /**
     * Built in setupAds. When it is null, loadAds uses the overloads that take no request
     * parameters.
     */
    private RequestParameters adRequestParameters;

    /**
     * Holds the entry under the last long-press so onMenuItemClick can act on it after the popup
     * closes. Each onItemContextMenu call replaces it.
     */
    private FeedItem selectedEntry = null;

    /**
     * The column count comes from an integer resource chosen by the compact media preference; a
     * resource value of 2 gives a two-column grid. createItemDecoration makes the same choice, so
     * the spacing matches the columns.
     */
    private RecyclerView.LayoutManager createLayoutManager(Resources resources) {

        boolean compactMediaEntry = PreferenceUtils.isCompactMediaLayout(getActivity());

        int columnCount = compactMediaEntry
                ? resources.getInteger(R.integer.num_entry_columns_compact_media)
                : resources.getInteger(R.integer.num_entry_columns_large);

        return new GridLayoutManager(getActivity(), columnCount);
    }

    /**
     * Maps an entry position to its place in the ad-wrapped list, where ads inserted before it
     * shift it. With no ad adapter, or if the call throws, the input is returned as is.
     */
    private int getAdjustedPosition(int position) {
        try {
            if (adAdapter != null) {
                return adAdapter.getAdjustedPosition(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    private int getCategoryId() {
        return categoryId;
    }

    /**
     * Takes a position in the displayed list and converts it back to an entry adapter index before
     * the lookup. It returns null if the lookup throws, so callers must handle null.
     */
    private FeedItem getEntry(int position) {
        FeedItem article = null;
        try {
            article = entryAdapter.getArticle(getOriginalPosition(position));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return article;
    }

    /**
     * The inverse of getAdjustedPosition: it removes the offset of ads placed before the position.
     * It returns the input unchanged when there is no ad adapter or the call throws.
     */
    private int getOriginalPosition(int position) {
        try {
            if (adAdapter != null) {
                return adAdapter.getOriginalPosition(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    /**
     * Must use the same column count as createLayoutManager, so it reads the same preference and
     * integer resources. The spacing values are pixel sizes from dimension resources.
     */
    private GridSpacingItemDecoration createItemDecoration(Resources resources) {

        boolean compactMediaEntry = PreferenceUtils.isCompactMediaLayout(getActivity());

        int columnCount = compactMediaEntry
                ? resources.getInteger(R.integer.num_entry_columns_compact_media)
                : resources.getInteger(R.integer.num_entry_columns_large);

        int horizontalSpacing = resources.getDimensionPixelSize(R.dimen.entry_card_side_padding);
        int verticalSpacing = resources.getDimensionPixelSize(R.dimen.entry_card_top_bottom_padding);

        return new GridSpacingItemDecoration(columnCount, horizontalSpacing, verticalSpacing, true);
    }

    /**
     * The first request calls loadAds and later ones call refreshAds. Both pass the configured
     * unit id and add adRequestParameters only when they exist. Nothing happens if native ads are
     * off or the ad adapter was never created, and exceptions are caught and printed.
     */
    private void loadAds(boolean isFirstRequest) {
        try {
            if (!AppSettings.isNativeAdsEnabled() || adAdapter == null) {
                return;
            }
            if (isFirstRequest) {
                if (adRequestParameters != null) {
                    adAdapter.loadAds(AppSettings.getNativeAdUnitId(), adRequestParameters);
                } else {
                    adAdapter.loadAds(AppSettings.getNativeAdUnitId());
                }
            } else {
                if (adRequestParameters != null) {
                    adAdapter.refreshAds(AppSettings.getNativeAdUnitId(), adRequestParameters);
                } else {
                    adAdapter.refreshAds(AppSettings.getNativeAdUnitId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the type under "position" and the id under "id", the same keys that onCreateView
     * reads and onSaveInstanceState writes.
     */
    public static EntryListFragment newInstance(int type, int id) {
        EntryListFragment fragment = new EntryListFragment();
        Bundle args = new Bundle();
        args.putInt("position", type);
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears the spinner 250 ms later, on an animation frame. The null check inside the runnable
     * covers the view being gone by then.
     */
    private void hideRefreshLater() {
        if (swipeRefreshLayout == null) {
            return;
        }
        swipeRefreshLayout.postOnAnimationDelayed(() -> {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 250);
    }

    /**
     * Reacts only to the "toolbar_clicked" key, jumping to the top without animation. It is
     * registered in onAttach and unregistered in onDetach.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = (sharedPreferences, key) -> {

        String[] validKeys = {
                "toolbar_clicked",
        };

        // Ignores changes while the fragment is not added, or while it is being detached or
        // removed, so scrolling only happens on a live fragment.
        if (!isAdded()) return;

        if (isDetached() || isRemoving()) return;

        // Any other key gives index -1 and falls through with no action.
        boolean found = Arrays.asList(validKeys).indexOf(key) != -1;
        if (found) {
            switch (key) {
                case "toolbar_clicked":
                    scrollToTop(false);
                    break;
            }
        }
    };

    /**
     * Schedules only when the spinner is not already refreshing. The 150 ms delay is shorter than
     * the 250 ms in hideRefreshLater, so a show and a hide posted together end with the spinner
     * hidden.
     */
    private void showRefresh() {
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {

            swipeRefreshLayout.postOnAnimationDelayed(() -> {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(true);
                }
            }, 150);
        }
    }

    /**
     * Does nothing before the view exists. The smooth path animates the scroll, while the other
     * path jumps straight to the position.
     */
    private void scrollToPosition(int position, boolean smooth) {
        if (recyclerView != null) {
            if (smooth) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    /**
     * Acts only when the query changed, so submitting the same text again does not reload. The
     * title is updated first. Then either a tag or server sync starts, whose end the search work
     * observer picks up, or the entries are reloaded locally with the query.
     */
    private void setSearchQuery(String newQuery) {
        if (!getSearchQuery().equals(newQuery)) {
            searchQuery = newQuery;
            updateTitle(getSearchQuery());
            if (viewModel != null) {
                if (AppSettings.isServerSearchEnabled() || AppSettings.isTagSearchEnabled()) {
                    viewModel.syncFeedByTag(getSearchQuery());
                } else if (getActivity() != null) {
                    viewModel.loadEntries(getActivity(), feedType, categoryId, true, getSearchQuery());
                }
            }
        }
    }

    /**
     * Wraps articleAdapter in an ad adapter that takes ad slots from server positioning and
     * registers a renderer bound to one native layout. It adds video and static renderers when
     * that setting is on, installs the wrapper and makes the first ad request. If anything throws,
     * the plain entry adapter is installed instead.
     */
    private void setupAds(Activity activityContext, ArticleAdapter articleAdapter) {
        try {
            EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                    RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);

            // Requests title, text, icon, main image and call-to-action assets, with no location
            // and empty keywords. loadAds reuses these parameters for every request.
            adRequestParameters = new RequestParameters.Builder()
                    .location(null)
                    .keywords("")
                    .desiredAssets(desiredAssets)
                    .build();

            adAdapter = new MoPubRecyclerAdapter(activityContext,
                    articleAdapter,
                    new MoPubNativeAdPositioning.MoPubServerPositioning());

            FacebookAdRenderer fbRenderer = new FacebookAdRenderer(
                    new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_ad_list_item_facebook_media)
                            .textId(R.id.native_ad_body)
                            .mediaViewId(R.id.native_ad_media)
                            .adIconViewId(R.id.native_ad_icon)
                            .adChoicesRelativeLayoutId(R.id.ad_choices_container)
                            .advertiserNameId(R.id.native_ad_title)
                            .callToActionId(R.id.native_ad_call_to_action).build());

            adAdapter.registerAdRenderer(fbRenderer);

            if (AppSettings.isMoPubAdsEnabled()) {
                MoPubVideoNativeAdRenderer videoAdRenderer = new MoPubVideoNativeAdRenderer(new MediaViewBinder.Builder(R.layout.native_ad_video_list_mopub_media)
                        .titleId(R.id.native_title)
                        .textId(R.id.native_text)
                        .mediaLayoutId(R.id.native_media_layout)
                        .iconImageId(R.id.native_icon_image)
                        .callToActionId(R.id.native_cta)
                        .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                        .build());

                MoPubStaticNativeAdRenderer staticAdRenderer = new MoPubStaticNativeAdRenderer(
                        new ViewBinder.Builder(R.layout.native_ad_static_list_mopub_media)
                                .titleId(R.id.native_title)
                                .textId(R.id.native_text)
                                .mainImageId(R.id.native_main_image)
                                .iconImageId(R.id.native_icon_image)
                                .callToActionId(R.id.native_cta)
                                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                                .build());

                adAdapter.registerAdRenderer(videoAdRenderer);
                adAdapter.registerAdRenderer(staticAdRenderer);
            }

            // The wrapper, not entryAdapter, is set on the recycler view. All displayed positions
            // therefore include ad slots and must go through getOriginalPosition.
            setupAdapter(adAdapter);
            loadAds(true);

        } catch (Exception e) {
            // Fallback that keeps the list usable, showing entries only.
            setupAdapter(entryAdapter);
        }
    }

    /**
     * Applies the grid layout and spacing chosen from the current compact media preference.
     */
    private void setupRecyclerView() {
        RecyclerView.LayoutManager layoutManager = createLayoutManager(getResources());
        GridSpacingItemDecoration decoration = createItemDecoration(getResources());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * Used for both the ad wrapper and the plain entry adapter, so the grid setup is the same
     * either way.
     */
    private void setupAdapter(RecyclerView.Adapter adapter) {
        setupRecyclerView();
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
    }

    /**
     * Observers are bound to this fragment's lifecycle. The refresh tag includes categoryId, so
     * category 5 watches "tag_feed_refresh_work5" and each category sees only its own sync work.
     * The search tag is shared by all categories.
     */
    private void observeViewModel(EntryViewModel viewModel) {
        viewModel.getEntries().observe(this, result -> {

            if (result == null) {
                return;
            }

            if (entryAdapter != null) {
                entryAdapter.submitList(result);
            }
        });
        viewModel.getWorkInfosByTag("tag_feed_refresh_work" + categoryId).observe(this, workInfos -> {
            if (workInfos != null && !workInfos.isEmpty()) {
                // Only the first WorkInfo for the tag is inspected.
                WorkInfo workInfo = workInfos.get(0);
                // Finished covers the succeeded, failed and cancelled states; in each, the
                // category is marked refreshed and the spinner is hidden. Any other state shows
                // the spinner.
                if (workInfo.getState().isFinished()) {
                    // Defaults to false when the work wrote no such output.
                    final boolean hasNewEntries = workInfo.getOutputData().getBoolean("hasNewEntries", false);
                    // refreshEntries(true) checks this flag and skips another sync on launch.
                    PreferenceUtils.setFeedRefreshed(getActivity(), categoryId, true);
                    // Waits one second, then scrolls to the top, but only when the work reported
                    // new entries.
                    new Handler().postDelayed(() -> {
                        if (hasNewEntries) {
                            scrollToTop(true);
                        }
                    }, TimeUnit.SECONDS.toMillis(1));
                    hideRefreshLater();
                } else {
                    showRefresh();
                }
            }
        });

        // When the search sync finishes, entries are reloaded one second later. The reload uses
        // the query as it is at that moment, not when the work ended.
        viewModel.getWorkInfosByTag("tag_feed_search_work").observe(this, workInfos -> {
            if (workInfos != null && !workInfos.isEmpty()) {
                WorkInfo workInfo = workInfos.get(0);
                if (workInfo.getState().isFinished()) {
                    new Handler().postDelayed(() -> {
                        // Rechecks the view model and the activity, because the fragment may have
                        // changed state during the delay.
                        if (this.viewModel != null && getActivity() != null) {
                            this.viewModel.loadEntries(getActivity(), feedType, categoryId, true, getSearchQuery());
                        }
                    }, TimeUnit.SECONDS.toMillis(1));
                    hideRefreshLater();
                } else {
                    showRefresh();
                }
            }
        });
    }

    /**
     * The host activity must be a MainActivity, or the cast throws. The first title is passed
     * empty and the query is passed as the second.
     */
    private void updateTitle(String query) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setTitles("", query);
        }
    }

    /**
     * Refresh starts a manual sync. Mark-all-as-read does its lookups on a new thread and shows a
     * confirmation on the UI thread only when there are unread entries. After OK, the update runs
     * on another thread.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem == null) {
            return false;
        }

        switch (menuItem.getItemId()) {
            case R.id.menu_refresh: {
                refreshEntries(false);
                return true;
            }
            case R.id.action_mark_all_as_read: {
                new Thread(() -> {
                    try {
                        if (getActivity() == null) {
                            return;
                        }
                        final ContentRepository repository = ((MyApplication) getActivity().getApplicationContext()).getRepository();
                        String title = AppSettings.getDefaultTitle();
                        int count;
                        android.arch.persistence.db.SimpleSQLiteQuery query;
                        // Ids above 1 count as categories and limit the update to feeds in that
                        // category; with categoryId 3, the subquery binds 3. Id 1 and below update
                        // every entry.
                        boolean isCategory = categoryId > 1;
                        if (isCategory) {
                            title = repository.getCategoryById(categoryId).getTitle();
                            count = repository.countUnreadByCategory(categoryId);
                            StringBuilder builder = new StringBuilder();
                            builder.append("UPDATE entries SET is_unread = 0");
                            builder.append(" WHERE feed_id IN (SELECT id FROM feed WHERE category_id = ?)");
                            String sql = builder.toString();
                            // categoryId is bound as a query argument rather than written into the
                            // SQL text.
                            query = new android.arch.persistence.db.SimpleSQLiteQuery(sql, new Object[]{categoryId});
                        } else {
                            // Outside a category, the dialog title comes from feedType: 1 and 2
                            // each pick a string resource, and any other value keeps the default
                            // title.
                            if (1 == feedType) {
                                title = getString(R.string.nav_drawer_all_items);
                            } else if (2 == feedType) {
                                title = getString(R.string.nav_drawer_bookmarks);
                            }
                            count = repository.countUnread();
                            query = new android.arch.persistence.db.SimpleSQLiteQuery("UPDATE entries SET is_unread = 0");
                        }
                        // With zero unread entries, no dialog appears and nothing is written.
                        if (count > 0) {
                            if (getActivity() != null) {
                                // Copied into final locals so the UI-thread lambda can capture
                                // them, since title and query are reassigned above.
                                final String dialogTitle = title;
                                final android.arch.persistence.db.SimpleSQLiteQuery finalQuery = query;
                                getActivity().runOnUiThread(() -> {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(dialogTitle);
                                    // The message resource is formatted with the action's own
                                    // label.
                                    builder.setMessage(getString(R.string.message_mark_all_as_read_question, getString(R.string.action_mark_all_as_read)));
                                    builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> new Thread(() -> {
                                        try {
                                            repository.executeRawUpdate(finalQuery);
                                            // After marking entries read, all read urls are passed
                                            // to setUnreadByUrls with 0; the call is skipped when there
                                            // are none.
                                            List<String> readUrls = repository.getReadUrls();
                                            if (readUrls != null && !readUrls.isEmpty()) {
                                                repository.setUnreadByUrls(0, readUrls);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }).start());
                                    // Cancel has no listener, so it only closes the dialog.
                                    builder.setNegativeButton(R.string.cancel, null);
                                    builder.show();
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
                return true;
            }
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Clears any spinner so it is not left showing when the fragment comes back.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideRefreshLater();
    }

    /**
     * Registering here ties the listener to the attached period. onDetach unregisters it before
     * calling the superclass, while getActivity still returns the host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        PreferenceUtils.registerPreferenceChangeListener(getActivity(), preferenceChangeListener);
    }

    @Override
    public void onDetach() {
        PreferenceUtils.unregisterPreferenceChangeListener(getActivity(), preferenceChangeListener);
        super.onDetach();
    }

    /**
     * Without this, onOptionsItemSelected and onPrepareOptionsMenu are not called for this
     * fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Saved state takes priority over the arguments and also restores the search query. With
        // neither, the type and id stay 0.
        if (savedInstanceState != null) {
            feedType = savedInstanceState.getInt("position");
            categoryId = savedInstanceState.getInt("id");
            searchQuery = savedInstanceState.getString("search_query");
        } else if (getArguments() != null) {
            feedType = getArguments().getInt("position");
            categoryId = getArguments().getInt("id");
        }

        View rootView = inflater.inflate(R.layout.fragment_entry_list, container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = rootView.findViewById(R.id.entry_list);
        emptyView = rootView.findViewById(R.id.empty_view);

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(ThemeUtils.getRefreshColorRes(getActivity(), true));
            swipeRefreshLayout.setProgressBackgroundColorSchemeResource(ThemeUtils.getRefreshColorRes(getActivity(), false));
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        // The item layout follows the same compact media preference as the column count.
        boolean compactMediaEntry = PreferenceUtils.isCompactMediaLayout(getActivity());
        int resId = compactMediaEntry
                ? R.layout.list_item_entry_compact_media
                : R.layout.list_item_entry_large;

        entryAdapter = new ArticleAdapter(getActivity(), resId, this);
        // With ads enabled, setupAds installs either the wrapper or, on failure, the plain
        // adapter. Otherwise the plain adapter is installed directly.
        if (AppSettings.isNativeAdsEnabled()) {
            setupAds(getActivity(), entryAdapter);
        } else {
            setupAdapter(entryAdapter);
        }

        return rootView;
    }

    /**
     * Destroys the ad adapter when ads are enabled. Exceptions are caught, so teardown always
     * reaches the superclass.
     */
    @Override
    public void onDestroyView() {
        if (AppSettings.isNativeAdsEnabled()) {
            try {
                if (adAdapter != null) {
                    adAdapter.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroyView();
    }

    /**
     * Installs the query listener each time the menu is prepared. Text changes are ignored, and a
     * submit trims the query, applies it and invalidates the options menu. Returning false lets
     * the SearchView keep its default handling.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            SearchView searchView = (SearchView) searchItem.getActionView();
            if (searchView != null) {
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        setSearchQuery(query.trim());
                        if (getActivity() != null) {
                            getActivity().invalidateOptionsMenu();
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Writes the same keys that onCreateView reads, so the type, id and query survive recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", feedType);
        outState.putInt("id", categoryId);
        outState.putString("search_query", getSearchQuery());
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    /**
     * A manual refresh (false) refreshes the ads and, if the view model exists, always syncs the
     * category. On launch (true), a sync starts only for feedType 1 with category 1, when
     * auto-refresh is on and the category is not yet marked refreshed; feedType 2 on launch does
     * nothing.
     */
    public void refreshEntries(boolean initialAppLaunch) {

        if (!initialAppLaunch) {
            loadAds(false);
        }

        if (viewModel == null) {
            return;
        }

        if (initialAppLaunch) {

            if (1 == feedType && categoryId == 1) {

                if (PreferenceUtils.isAutoRefreshEnabled(getActivity())) {

                    if (!PreferenceUtils.isFeedRefreshed(getActivity(), categoryId)) {
                        viewModel.syncFeed(categoryId);
                    }
                }
            }

        } else {
            viewModel.syncFeed(categoryId);
        }
    }

    /**
     * Resolves the tapped position through getEntry, so ad slots return null and open nothing. The
     * single-layout setting picks EntryDetailActivity with the image url and a flag; otherwise
     * EntryDetailsActivity is used. Both get the type, id, entry id and query, and
     * onActivityResult matches request code 101.
     */
    @Override
    public void onItemClick(int position) {
        FeedItem article = getEntry(position);
        if (article == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }
        Intent intent;
        if (AppSettings.isSingleLayoutEnabled()) {
            intent = new Intent();
            intent.setClass(getActivity(), EntryDetailActivity.class);
            intent.putExtra("entry_image_url", article.getImage());
            intent.putExtra("is_single_layout", true);
        } else {
            intent = new Intent(getActivity(), EntryDetailsActivity.class);
        }

        intent.putExtra("position", feedType);
        intent.putExtra("id", categoryId);
        intent.putExtra("entry_id", article.getId());
        intent.putExtra("search_query", getSearchQuery());

        startActivityForResult(intent, 101);
    }

    /**
     * Clears the query and the title without reloading entries, unlike setSearchQuery.
     */
    public void clearSearch() {
        searchQuery = "";
        updateTitle("");
    }

    /**
     * The swipe gesture runs the same manual refresh as the menu item.
     */
    @Override
    public void onRefresh() {
        refreshEntries(false);
    }

    /**
     * The view model is created here, after onCreateView, so its first load and the observers find
     * feedType, categoryId and entryAdapter already set. The first load uses an empty query, even
     * if one was restored.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(EntryViewModel.class);
        viewModel.loadEntries(getActivity(), feedType, categoryId, false, "");
        observeViewModel(viewModel);
        refreshEntries(true);
    }

    /**
     * Called by the preference listener without animation and by the refresh observer with
     * animation.
     */
    public void scrollToTop(boolean smooth) {
        scrollToPosition(0, smooth);
    }

    /**
     * Handles only request code 101 from onItemClick, and skips when the single layout is on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {

            if (AppSettings.isSingleLayoutEnabled()) {
                return;
            }

            // Scroll back to the last opened entry and reset the stored position.
            new Handler().postDelayed(() -> {
                if (AppSettings.isRestoreScrollPositionEnabled()) {
                    // The stored value is an entry index, so it is converted to the ad-adjusted
                    // position before scrolling; with one ad slot before it, entry 10 becomes 11.
                    // Resetting the value to 0 afterwards stops a later return from reusing it.
                    int position = PreferenceUtils.getLastReadPosition(getActivity(), categoryId);
                    scrollToPosition(getAdjustedPosition(position), false);
                    PreferenceUtils.setLastReadPosition(getActivity(), categoryId, 0);
                }
            }, TimeUnit.SECONDS.toMillis(1));
        }
    }

    /**
     * Stores the chosen entry for onMenuItemClick and labels the toggles from its current state. A
     * bookmark flag of 1 offers un-bookmark, and an unread flag of 1 offers mark as read.
     */
    @Override
    public void onItemContextMenu(View view, int position) {
        selectedEntry = getEntry(position);
        if (selectedEntry == null) {
            return;
        }
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.context_entry_list, popup.getMenu());

        MenuItem favoriteItem = popup.getMenu().findItem(R.id.context_selection_toggle_favorite);
        if (favoriteItem != null) {
            favoriteItem.setTitle(selectedEntry.getIsBookmarked() == 1 ? R.string.context_toggle_un_bookmark : R.string.context_toggle_bookmark);
        }

        MenuItem readItem = popup.getMenu().findItem(R.id.context_selection_toggle_unread);
        if (readItem != null) {
            readItem.setTitle(selectedEntry.getIsUnread() == 1 ? R.string.context_toggle_read : R.string.context_toggle_unread);
        }

        //hide open in browser option
        MenuItem openInBrowser = popup.getMenu().findItem(R.id.context_selection_open_in_browser);
        if (openInBrowser != null) {
            openInBrowser.setVisible(false);
        }

        popup.setOnMenuItemClickListener(EntryListFragment.this);
        popup.show();
    }

    /**
     * Returns false when no entry is selected or the item is unknown. Handled items return true.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (selectedEntry == null) return false;
        switch (item.getItemId()) {
            case R.id.context_selection_toggle_above_read: {
                // The comparison sign follows the sort order: "<" when oldest-first is on,
                // otherwise ">". It is passed with the category id and the selected entry's id.
                String condition = PreferenceUtils.isOldestFirst(getActivity()) ? "<" : ">";
                viewModel.markEntriesRead(getCategoryId(), selectedEntry.getId(), condition);
                break;
            }
            case R.id.context_selection_toggle_favorite: {
                // A value of 1 becomes 0 and any other value becomes 1; the result is passed to
                // setBookmarked for this entry's URL.
                final int isFavorite = selectedEntry.getIsBookmarked() != 1 ? 1 : 0;
                List<String> urls = Collections.singletonList(selectedEntry.getUrl());
                viewModel.setBookmarked(isFavorite, urls);
                break;
            }
            case R.id.context_selection_share: {
                // The last two share fields are filled with empty strings.
                Bundle args = ThemeUtils.createShareBundle(selectedEntry.getTitle(), selectedEntry.getUrl(), selectedEntry.getImage(), "", "");
                ThemeUtils.showShareSheet(getActivity(), getChildFragmentManager(), args);
                break;
            }
            case R.id.context_selection_toggle_unread: {
                // Same toggle as the bookmark case: unread 1 becomes 0 and any other value becomes
                // 1, applied to this entry's URL.
                final int isUnread = selectedEntry.getIsUnread() != 1 ? 1 : 0;
                List<String> urls = Collections.singletonList(selectedEntry.getUrl());
                viewModel.setUnread(isUnread, urls);
                break;
            }
            case R.id.context_selection_open_in_browser: {
                ThemeUtils.openUrl(getActivity(), selectedEntry.getUrl());
                break;
            }
            default:
                return false;
        }
        return true;
    }
}
