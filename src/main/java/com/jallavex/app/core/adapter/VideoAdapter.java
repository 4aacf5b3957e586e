/*
 * Shows a paged list of videos through an AsyncPagedListDiffer. submitList hands each PagedList to
 * the differ, which diffs it against the previous one on a background thread using DIFF_CALLBACK
 * and then posts the row changes to this adapter. onBindViewHolder reads each row from the differ,
 * fills a VideoViewHolder, and sends clicks to the Listener with that row's item. channelMode is
 * read at bind time only.
 */
package com.jallavex.app.core.adapter;

import android.arch.paging.AsyncPagedListDiffer;
import android.arch.paging.PagedList;
import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallavex.app.R;
import com.jallavex.app.db.entity.FeedItem2;
import com.jallavex.app.util.ThemeUtils;
import com.squareup.picasso.Picasso;

/**
 * Paged rows of one channel's or playlist's videos. A row click opens the video, the row's share
 * button shares it.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    /**
     * Rows are matched by database id. Only videoId, title, views and thumbUrl count as content,
     * so a row whose date or duration alone changed is not rebound by the diff.
     */
    private static final DiffUtil.ItemCallback<FeedItem2> DIFF_CALLBACK = new DiffUtil.ItemCallback<FeedItem2>() {
        @Override
        public boolean areItemsTheSame(FeedItem2 oldItem, FeedItem2 newItem) {
            // Plain int comparison, so two unsaved items with id 0 count as the same row.
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(FeedItem2 oldItem, FeedItem2 newItem) {
            // TextUtils.equals treats two nulls as equal, so missing views or thumbnails on both
            // sides are no change.
            return TextUtils.equals(oldItem.getVideoId(), newItem.getVideoId())
                    && TextUtils.equals(oldItem.getTitle(), newItem.getTitle())
                    && TextUtils.equals(oldItem.getViews(), newItem.getViews())
                    && TextUtils.equals(oldItem.getThumbUrl(), newItem.getThumbUrl());
        }
    };

    /**
     * Bound to this adapter, the differ sends its insert, remove and change notifications straight
     * here. getItem also asks the PagedList to load around the requested position.
     */
    private final AsyncPagedListDiffer<FeedItem2> differ = new AsyncPagedListDiffer<>(this, DIFF_CALLBACK);
    private Context context;
    private Listener listener;
    /**
     * In channel mode every row belongs to the same channel, so the channel name is hidden.
     */
    private boolean channelMode;

    /**
     * Both callbacks receive the exact item that was bound to the clicked row.
     */
    public interface Listener {
        void onOpenVideo(FeedItem2 video);

        void onShare(FeedItem2 video);
    }

    /**
     * This context only inflates rows. bind takes its own context from the row view.
     */
    public VideoAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Takes effect on the next bind; rows already on screen keep their channel line until they are
     * rebound.
     */
    public void setChannelMode(boolean channelMode) {
        this.channelMode = channelMode;
    }

    /**
     * The new list replaces the old one once the background diff finishes; a null list empties the
     * adapter.
     */
    public void submitList(PagedList<FeedItem2> pagedList) {
        differ.submitList(pagedList);
    }

    /**
     * Also used by the search screen, whose rows carry the same fields.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        TextView titleView, channelView, dateView, durationView, viewsView;
        public View shareButton;

        /**
         * Views are looked up once per holder and reused on every rebind.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.video_thumbnail);
            titleView = itemView.findViewById(R.id.video_title);
            channelView = itemView.findViewById(R.id.video_channel);
            dateView = itemView.findViewById(R.id.video_date);
            durationView = itemView.findViewById(R.id.video_duration);
            viewsView = itemView.findViewById(R.id.video_views);
            shareButton = itemView.findViewById(R.id.video_share);
        }

        /**
         * A null channel hides the channel line. A date in millis is shown relative to now,
         * otherwise the date text is shown as it is.
         */
        public void bind(String title, String channel, String date, long dateMillis, String duration, String views, String thumbUrl) {
            Context context = itemView.getContext();
            titleView.setText(title);
            channelView.setText(channel);
            channelView.setVisibility(channel == null ? View.GONE : View.VISIBLE);
            // A dateMillis of 0 falls back to the text date. Any other value is shown relative to
            // now, rounded to seconds at the finest, e.g. a video from an hour ago gets an
            // hour-ago phrase.
            dateView.setText(dateMillis != 0 ? DateUtils.getRelativeTimeSpanString(dateMillis, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS) : date);
            durationView.setText(duration);
            // Empty or null views show nothing rather than the count string with a blank number.
            viewsView.setText(TextUtils.isEmpty(views) ? "" : context.getString(R.string.youtube_video_views, views));

            // The theme's placeholder fills the thumbnail while Picasso loads it, and also stands
            // in when there is no URL.
            int placeholder = ThemeUtils.getPlaceholderResId(context);
            if (!TextUtils.isEmpty(thumbUrl)) {
                // fit() waits until the view is measured and then resizes the image to it;
                // centerCrop fills the view and cuts off the overflow.
                Picasso.get().load(thumbUrl).placeholder(placeholder).fit().centerCrop().into(thumbnailView);
            } else {
                thumbnailView.setImageResource(placeholder);
            }
        }
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // With placeholders enabled, this is null for positions not loaded yet, and the call
        // itself triggers their loading.
        FeedItem2 item = differ.getItem(position);
        // A placeholder row (not loaded yet) is shown empty and does nothing on click.
        if (item == null) {
            holder.bind("", null, "", 0, "", "", null);
            // Listeners are cleared because a recycled holder would otherwise still open the item
            // it showed before.
            holder.itemView.setOnClickListener(null);
            holder.shareButton.setOnClickListener(null);
            return;
        }
        // Passing null for the channel is what hides its line in channel mode.
        holder.bind(item.getTitle(), channelMode ? null : item.getChannel(), item.getDate(), item.getDateMillis(),
                item.getDuration(), item.getViews(), item.getThumbUrl());
        // Each lambda captures this position's item, so a later rebind installs new listeners.
        holder.itemView.setOnClickListener(v -> listener.onOpenVideo(item));
        holder.shareButton.setOnClickListener(v -> listener.onShare(item));
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent gives the row its layout params; false leaves attaching to
        // RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_video, parent, false);
        return new VideoViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The count includes unloaded placeholder rows, so it can exceed the number of items
        // fetched so far.
        return differ.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        // The row's id; a placeholder row has none yet.
        FeedItem2 item = differ.getItem(position);
        if (item != null) {
            return item.getId();
        }
        // For a placeholder this returns RecyclerView.NO_ID.
        return super.getItemId(position);
    }
}
