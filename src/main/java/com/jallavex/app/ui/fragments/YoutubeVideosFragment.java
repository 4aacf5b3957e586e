/*
 * Lists the videos of one YouTube channel or playlist, named by typeId, uniqueId and isChannel,
 * with swipe refresh, sharing and a per-list scroll memory. onCreateView reads these values from
 * saved state or the arguments and builds the adapter. onActivityCreated, which must come after
 * it, creates YoutubeViewModel, asks it to load the list and observes three LiveData sources. The
 * video list feeds the adapter, refresh-work state drives the swipe spinner, and load-more work
 * state drives a bottom progress bar. A swipe or the refresh menu item clears the page token and
 * deletes the stored videos. The scroll position is kept per typeId in preferences: it is saved in
 * onSaveInstanceState, restored in onResume and reset to 0 when refresh work finishes.
 */
package com.jallavex.app.ui.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jallavex.app.MyApplication;
import com.jallavex.app.R;
import com.jallavex.app.core.adapter.VideoAdapter;
import com.jallavex.app.db.entity.FeedItem2;
import com.jallavex.app.db.entity.YoutubeTypeEntity;
import com.jallavex.app.util.PreferenceUtils;
import com.jallavex.app.util.ThemeUtils;
import com.jallavex.app.viewmodel.YoutubeViewModel;
import com.jallavex.app.views.RecyclerEmptyErrorView;

public class YoutubeVideosFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        VideoAdapter.Listener {

    private int typeId;
    private String uniqueId;
    /**
     * 1 means channel and any other value means playlist; missing values default to 1.
     */
    private int isChannel;
    private RecyclerEmptyErrorView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private VideoAdapter videoAdapter;
    private ProgressBar loadMoreBar;

    private YoutubeViewModel viewModel;

    public static YoutubeVideosFragment newInstance(int typeId, String uniqueId, int isChannel) {
        YoutubeVideosFragment fragment = new YoutubeVideosFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type_id", typeId);
        bundle.putString("unique_id", uniqueId);
        bundle.putInt("is_channel", isChannel);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns 0 for an empty or missing adapter and for any exception thrown by getItemId.
     */
    private int getItemIdAt(int position) {
        try {
            if (videoAdapter != null && videoAdapter.getItemCount() > 0) {
                return (int) videoAdapter.getItemId(position);
            }
        } catch (Exception ignored) {
        }

        return 0;
    }

    /**
     * Linear scan of the adapter; returns -1 when no row has this id or when the scan throws.
     */
    private int findPositionOfItemId(int itemId) {
        try {
            for (int index = 0; index < videoAdapter.getItemCount(); index++) {
                if (itemId == videoAdapter.getItemId(index)) {
                    return index;
                }
            }
        } catch (Exception ignored) {
        }

        return -1;
    }

    /**
     * Resets the stored page token for this typeId before calling deleteTypeVideos. Does nothing
     * before viewModel is created in onActivityCreated.
     */
    private void refreshVideos() {
        if (viewModel != null) {
            PreferenceUtils.setPageToken(getActivity(), typeId, "");
            viewModel.deleteTypeVideos(typeId);
        }
    }

    private void hideLoadMore() {
        if (this.loadMoreBar != null) {
            this.loadMoreBar.setVisibility(View.GONE);
        }
    }

    private void showLoadMore() {
        if (this.loadMoreBar != null) {
            this.loadMoreBar.setVisibility(View.VISIBLE);
        }
    }

    private void stopRefreshing() {
        if (this.swipeRefreshLayout != null) {
            // The 250ms delay lets the spinner finish its animation; the field is checked again
            // when the runnable runs.
            this.swipeRefreshLayout.postOnAnimationDelayed(() -> {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
            }, 250L);
        }
    }

    private void startRefreshing() {
        // Skipped while already spinning, so repeated observer callbacks do not queue extra posts.
        if (this.swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            this.swipeRefreshLayout.postOnAnimationDelayed(() -> {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(true);
            }, 150L);
        }
    }

    private void scrollToPosition(int position, boolean smooth) {
        if (this.recyclerView != null) {
            if (smooth) {
                this.recyclerView.smoothScrollToPosition(position);
            } else {
                this.recyclerView.scrollToPosition(position);
            }
        }
    }

    private void observeViewModel(YoutubeViewModel youtubeViewModel) {
        youtubeViewModel.getVideoListData().observe(this, videos -> {
            // A null list is ignored, keeping the current rows instead of clearing them.
            if (videos == null)
                return;
            if (videoAdapter != null)
                videoAdapter.submitList(videos);
        });

        // The tag ends in typeId, so each list watches only its own work; for example, typeId 12
        // gives "tag_type_video_refresh_work12". Only the first WorkInfo is checked.
        youtubeViewModel.getSearchWorkInfo("tag_type_video_refresh_work" + typeId).observe(this, workInfos -> {
            if (workInfos != null && !workInfos.isEmpty()) {
                // isFinished is true for succeeded, failed and cancelled work alike, so any
                // outcome stops the spinner.
                boolean completed = workInfos.get(0).getState().isFinished();

                if (!completed) {
                    startRefreshing();
                } else {
                    stopRefreshing();
                    // Resetting to 0 makes the next onResume land at the top of the refreshed
                    // list.
                    PreferenceUtils.saveScrollPosition(getActivity(), typeId, 0);
                }
            }
        });

        // This uses the same pattern under the load-more tag, showing the bottom bar while that
        // work runs.
        youtubeViewModel.getSyncWorkInfo("tag_type_load_more_work" + typeId).observe(this, workInfos -> {
            if (workInfos != null && !workInfos.isEmpty()) {

                boolean completed = workInfos.get(0).getState().isFinished();

                if (!completed) {
                    showLoadMore();
                } else {
                    hideLoadMore();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item == null) {
            return false;
        }

        int itemId = item.getItemId();

        if (itemId == R.id.menu_open_on_youtube) {

            // With an empty uniqueId or no activity, the item is still consumed but nothing opens.
            if (!TextUtils.isEmpty(this.uniqueId) && getActivity() != null) {
                boolean isChannel = this.isChannel == 1;

                try {

                    // If building or starting the YouTube app intent throws, for example when no
                    // app handles it, the catch opens the matching web URL instead.
                    Intent intent = isChannel ? com.google.android.youtube.player.YouTubeIntents.createChannelIntent(getActivity(), this.uniqueId)
                            : com.google.android.youtube.player.YouTubeIntents.createOpenPlaylistIntent(getActivity(), this.uniqueId);
                    startActivity(intent);

                } catch (Exception e) {

                    String uri = isChannel ? ThemeUtils.getChannelUrl(uniqueId) : ThemeUtils.getPlaylistUrl(uniqueId);
                    ThemeUtils.openUrl(getActivity(), uri);

                }
            }

            return true;
        }

        if (itemId == R.id.menu_refresh) {
            refreshVideos();
            return true;
        }

        if (itemId == R.id.menu_share) {
            // The repository lookup runs off the main thread, and the dialog is posted back
            // through runOnUiThread; any exception is printed and no dialog appears.
            new Thread(() -> {
                try {
                    if (getActivity() == null)
                        return;

                    YoutubeTypeEntity type = ((MyApplication) getActivity().getApplicationContext()).getRepository().getChannel(this.uniqueId);

                    String webUrl;
                    String scheme;

                    // Here the channel flag comes from the stored entity, not from the isChannel
                    // field.
                    if (type.getIsChannel() == 1) {
                        webUrl = ThemeUtils.getChannelUrl(type.getUniqueId());
                        scheme = getString(R.string.scheme_channel);
                    } else {
                        webUrl = ThemeUtils.getPlaylistUrl(type.getUniqueId());
                        scheme = getString(R.string.scheme_playlist);
                    }

                    // No image URL is passed, and the unique id goes in the web-URL slot.
                    Bundle bundle = ThemeUtils.createShareBundle(type.getTitle(), webUrl, "", type.getUniqueId(), scheme);

                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> ThemeUtils.showShareDialog(getActivity(), getChildFragmentManager(), bundle));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // After the pause, the observers resume with the latest work state and can start the
        // spinner again.
        stopRefreshing();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
        if (menuRefresh != null) {
            // Every item is hidden when typeId is 0 or less, as happens when no type_id argument
            // was given.
            menuRefresh.setVisible(typeId > 0);
        }
        MenuItem menuShare = menu.findItem(R.id.menu_share);
        if (menuShare != null) {
            menuShare.setVisible(typeId > 0);
            ThemeUtils.tintMenuItem(getActivity(), menuShare);
        }
        MenuItem menuOpenOnYoutube = menu.findItem(R.id.menu_open_on_youtube);
        if (menuOpenOnYoutube != null) {
            menuOpenOnYoutube.setVisible(typeId > 0);
            ThemeUtils.tintMenuItem(getActivity(), menuOpenOnYoutube);
        }
        MenuItem menuPref = menu.findItem(R.id.menu_preference);
        if (menuPref != null) {
            menuPref.setVisible(typeId > 0);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        scrollToSavedPosition();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same keys as the arguments are used, so onCreateView reads either source the same
        // way.
        outState.putInt("type_id", this.typeId);
        outState.putString("unique_id", this.uniqueId);
        outState.putInt("is_channel", this.isChannel);

        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // The cast holds because onCreateView installs a LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstCompleteVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            // Uses the first completely visible row, falling back to findFirstVisibleItemPosition() when findFirstCompletelyVisibleItemPosition() reports NO_POSITION.
            int position = firstCompleteVisibleItemPosition == RecyclerView.NO_POSITION ? layoutManager.findFirstVisibleItemPosition() : firstCompleteVisibleItemPosition;
            // The position is turned into an item id and back. It is saved only when that id is
            // found again, so itemPosition stays -1 on an empty list unless some item has id 0.
            int itemPosition = this.findPositionOfItemId(this.getItemIdAt(position));
            if (itemPosition >= 0) {
                PreferenceUtils.saveScrollPosition(getActivity(), typeId, itemPosition);
            }
        }
    }

    void scrollToSavedPosition() {
        int position = PreferenceUtils.getScrollPosition(getActivity(), this.typeId);
        // The jump is instant, with no smooth scroll, so the list opens directly at the saved row.
        scrollToPosition(position, false);
    }

    public void scrollToTop(boolean smooth) {
        scrollToPosition(0, smooth);
    }

    @Override
    public void onShare(FeedItem2 youtubeFeed) {
        // The youtu.be link is used both as the shared URL and as the web URL.
        String videoUrl = String.format("https://youtu.be/%s", youtubeFeed.getVideoId());
        Bundle bundle = ThemeUtils.createShareBundle(youtubeFeed.getTitle(), videoUrl, youtubeFeed.getThumbUrl(), videoUrl, getString(R.string.scheme_youtube));
        ThemeUtils.showShareDialog(getActivity(), getChildFragmentManager(), bundle);
    }

    @Override
    public void onRefresh() {
        refreshVideos();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProviders.of(this) scopes the model to this fragment, so it survives
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(YoutubeViewModel.class);

        // The load starts before the observers attach; LiveData still hands them its latest value
        // once they do.
        viewModel.loadVideoList(typeId, uniqueId, isChannel == 1);

        observeViewModel(viewModel);
    }

    @Override
    public void onOpenVideo(FeedItem2 video) {
        String quality = PreferenceUtils.getVideoQuality(getActivity());
        // The quality is stored as a string; a non-numeric value makes parseInt throw
        // NumberFormatException here.
        int q = Integer.parseInt(quality);
        ThemeUtils.playVideo(getActivity(), video.getVideoId(), q);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_youtube_videos, container, false);

        if (savedInstanceState != null) {
            // Saved state takes precedence over the arguments; the defaults are 0, "" and 1.
            this.typeId = savedInstanceState.getInt("type_id", 0);
            this.uniqueId = savedInstanceState.getString("unique_id", "");
            this.isChannel = savedInstanceState.getInt("is_channel", 1);
        } else if (getArguments() != null) {
            this.typeId = getArguments().getInt("type_id", 0);
            this.uniqueId = getArguments().getString("unique_id", "");
            this.isChannel = getArguments().getInt("is_channel", 1);
        }

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = rootView.findViewById(R.id.video_list);

        loadMoreBar = rootView.findViewById(R.id.loadMoreBar);

        ImageView emptyIcon = rootView.findViewById(R.id.empty_icon);
        if (emptyIcon != null) {
            emptyIcon.setImageResource(R.drawable.empty_video_list);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(ThemeUtils.getRefreshColorRes(getActivity(), true));
            swipeRefreshLayout.setProgressBackgroundColorSchemeResource(ThemeUtils.getRefreshColorRes(getActivity(), false));
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        videoAdapter = new VideoAdapter(getActivity(), this);
        // Set before the adapter is attached, using the same isChannel == 1 test as elsewhere.
        videoAdapter.setChannelMode(isChannel == 1);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(videoAdapter);

        recyclerView.setEmptyView(rootView.findViewById(R.id.empty_view));

        return rootView;
    }

}
