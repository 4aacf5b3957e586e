/*
 * Shows a paged list of articles in a RecyclerView. Lists arrive through submitList and are held
 * by an AsyncPagedListDiffer, which compares them with DIFF_CALLBACK and notifies this adapter.
 * onBindViewHolder and getItemId read items back from the differ, and positions whose page is not
 * yet loaded come back as null. Each bound row shows the title as plain text, a relative or
 * formatted date, a text summary, an optional Picasso thumbnail gated by preferences and a
 * bookmark marker, with unread titles in the primary theme colour. Row clicks and context-menu
 * requests go to the listener with the row's adapter position.
 */
package com.jallavex.app.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.arch.paging.AsyncPagedListDiffer;

import com.squareup.picasso.Picasso;
import com.jallavex.app.R;
import com.jallavex.app.db.entity.FeedItem;
import com.jallavex.app.util.DateParser;
import com.jallavex.app.util.ThemeUtils;
import com.jallavex.app.util.PreferenceUtils;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ArticleViewHolder> {

    /**
     * areContentsTheSame() compares id, unread, bookmark, date and link. If the link comparison throws, it falls
     * back to the same check without the link. areItemsTheSame() matches items by link when both links are
     * non-empty, otherwise by id.
     */
    private static final android.support.v7.util.DiffUtil.ItemCallback<FeedItem> DIFF_CALLBACK = new android.support.v7.util.DiffUtil.ItemCallback<FeedItem>() {
        @Override
        public boolean areContentsTheSame(FeedItem oldItem, FeedItem newItem) {
            try {
                return oldItem.getId() == newItem.getId()
                        && oldItem.getIsUnread() == newItem.getIsUnread()
                        && oldItem.getIsBookmarked() == newItem.getIsBookmarked()
                        && oldItem.getTimestamp() == newItem.getTimestamp()
                        && oldItem.getUrl().equals(newItem.getUrl());
            } catch (Exception e) {
                e.printStackTrace();
                // Reached when getUrl() fails, for example when the old item's url is null.
                return oldItem.getId() == newItem.getId()
                        && oldItem.getIsUnread() == newItem.getIsUnread()
                        && oldItem.getIsBookmarked() == newItem.getIsBookmarked()
                        && oldItem.getTimestamp() == newItem.getTimestamp();
            }
        }

        @Override
        public boolean areItemsTheSame(FeedItem oldItem, FeedItem newItem) {
            // Matching by link means an article stored again under a new id is still treated as
            // the same row, so it is updated in place rather than removed and re-added.
            if (!TextUtils.isEmpty(oldItem.getUrl()) && !TextUtils.isEmpty(newItem.getUrl())) {
                return oldItem.getUrl().equals(newItem.getUrl());
            }
            return oldItem.getId() == newItem.getId();

        }
    };

    /**
     * Owns the current paged list: it diffs each submitted list against the previous one off the
     * main thread and sends the changes to this adapter, so every position lookup goes through it.
     */
    private final AsyncPagedListDiffer<FeedItem> differ = new AsyncPagedListDiffer<>(this, DIFF_CALLBACK);
    private Context context;
    private int layoutResId;
    /**
     * Resolved once from the theme: titleColor marks unread titles, and secondaryColor is used for
     * read titles and all descriptions.
     */
    private final int titleColor, secondaryColor;

    private OnArticleClickListener listener;

    public interface OnArticleClickListener {
        void onItemClick(int position);

        void onItemContextMenu(View v, int position);
    }

    public ArticleAdapter(Context context, int articleLayout, OnArticleClickListener listener) {
        this.context = context;
        this.layoutResId = articleLayout;
        this.listener = listener;

        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();

        // One TypedValue is reused for both attributes, so each data value is copied out before
        // the next resolveAttribute overwrites it.
        theme.resolveAttribute(R.attr.appTextColorPrimary, typedValue, true);
        titleColor = typedValue.data;
        theme.resolveAttribute(R.attr.appTextColorSecondary, typedValue, true);
        secondaryColor = typedValue.data;
    }

    /**
     * Returns null for a placeholder position whose page has not loaded yet.
     */
    public FeedItem getArticle(int position) {
        return differ.getItem(position);
    }

    public class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        ImageView thumbnailView;
        View bookmarkView;
        TextView titleView, descriptionView, dateView;

        ArticleViewHolder(View itemView) {
            super(itemView);

            thumbnailView = itemView.findViewById(R.id.imageView);
            bookmarkView = itemView.findViewById(R.id.bookmark);
            titleView = itemView.findViewById(R.id.titleTextView);
            descriptionView = itemView.findViewById(R.id.descriptionTextView);
            dateView = itemView.findViewById(R.id.dateTextView);

            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
        }

        void bind(FeedItem item) {
            String title;
            try {
                // Titles may carry markup or entities, and jsoup's text() strips them: Tom &amp;
                // Jerry <b>live</b> becomes Tom & Jerry live. If parsing throws, the raw title is
                // shown.
                title = org.jsoup.Jsoup.parse(item.getTitle(), "", org.jsoup.parser.Parser.htmlParser()).text();
                titleView.setText(title);
            } catch (Exception e) {
                title = item.getTitle();
                titleView.setText(title);
                e.printStackTrace();
            }
            String pubDate = item.getDate();
            try {
                long dateInMillis = item.getTimestamp();
                // A timestamp of 0 means no date was parsed, so the stored date string is
                // formatted instead, and the raw string is shown if formatting gives nothing. A
                // non-zero timestamp is shown relative to now, such as 5 minutes ago, with seconds
                // as the finest unit.
                if (dateInMillis != 0) {
                    CharSequence charSequence = DateUtils.getRelativeTimeSpanString(dateInMillis, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
                    if (!TextUtils.isEmpty(charSequence)) {
                        pubDate = charSequence.toString();
                    }
                } else {
                    String date = DateParser.formatDate(pubDate);
                    if (!TextUtils.isEmpty(date)) {
                        pubDate = date;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dateView.setText(pubDate);

            //To show description
            String description = item.getSummary();
            try {
                // After jsoup reduces the summary to text, Html.fromHtml runs over it as well,
                // using the FROM_HTML_MODE_LEGACY overload on Nougat and later; an empty result
                // hides the description row.
                description = org.jsoup.Jsoup.parse(description, "", org.jsoup.parser.Parser.htmlParser()).text();
                description = String.valueOf(ThemeUtils.isNougatOrLater() ? Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(description));
                if (!TextUtils.isEmpty(description)) {
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionView.setText(description);
                } else {
                    descriptionView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // On failure the raw summary is shown; visibility is only ever set to visible
                // here, so an empty summary keeps whatever visibility the recycled row had.
                descriptionView.setText(description);
                if (!TextUtils.isEmpty(descriptionView.getText())) {
                    descriptionView.setVisibility(View.VISIBLE);
                }
            }
            titleView.setTextColor(item.getIsUnread() == 1 ? titleColor : secondaryColor);
            descriptionView.setTextColor(secondaryColor);

            //loadImages
            String thumbnailUrl = item.getImage();
            // Thumbnails need both the show-images preference and a non-empty URL; otherwise the
            // view is hidden, so a recycled row does not keep showing an earlier article's image.
            if (PreferenceUtils.isShowImages(context) && !TextUtils.isEmpty(thumbnailUrl)) {
                thumbnailView.setVisibility(View.VISIBLE);

                try {
                    int placeholderResId = ThemeUtils.getPlaceholderResId(context);
                    // The error drawable is set only when that preference is on, and fit() with
                    // centerCrop() scales the image to the view's size. A failure while building
                    // the request hides the thumbnail.
                    if (PreferenceUtils.isErrorImageEnabled(context)) {
                        Picasso.get().load(thumbnailUrl).placeholder(placeholderResId).error(placeholderResId).fit().centerCrop().into(thumbnailView);
                    } else {
                        Picasso.get().load(thumbnailUrl).placeholder(placeholderResId).fit().centerCrop().into(thumbnailView);
                    }
                } catch (Exception e) {
                    thumbnailView.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            } else {
                thumbnailView.setVisibility(View.GONE);
            }

            bookmarkView.setVisibility(item.getIsBookmarked() == 1 ? View.VISIBLE : View.GONE);
        }

        /**
         * Only invalidates the views for redraw; the texts, images and visibility from the
         * holder's last bind stay on a placeholder row.
         */
        void resetViews() {
            thumbnailView.invalidate();
            bookmarkView.invalidate();
            titleView.invalidate();
            descriptionView.invalidate();
            dateView.invalidate();
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while a change is
                // pending, and it is passed on unchanged.
                listener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Unlike onClick, this has no null check, so a non-null listener is needed whenever a
            // context menu can be opened.
            listener.onItemContextMenu(v, getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        // A null item is a paging placeholder for data not yet loaded.
        FeedItem item = differ.getItem(position);
        if (item != null) {
            holder.bind(item);
        } else {
            holder.resetViews();
        }
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(layoutResId, parent, false);
        return new ArticleViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        FeedItem item = differ.getItem(position);
        if (item != null) {
            return item.getId();
        }
        // Placeholders have no FeedItem id, so the base implementation's value,
        // RecyclerView.NO_ID, is used.
        return super.getItemId(position);
    }

    public void submitList(android.arch.paging.PagedList<FeedItem> pagedList) {
        // The new list replaces the old one once the background diff finishes and the differences
        // are dispatched.
        differ.submitList(pagedList);
    }
}
