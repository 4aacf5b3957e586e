/*
 * Supplies the pages of a related-posts carousel, one per FeedItem in the given list.
 * instantiateItem inflates a page, fills in its title, date and image, adds it to the container
 * and returns that same view as the page key. isViewFromObject matches that key by identity, and
 * destroyItem removes it. Tapping a page reports its FeedItem to the listener.
 */
package com.jallavex.app.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jallavex.app.R;
import com.jallavex.app.db.entity.FeedItem;
import com.jallavex.app.util.DateParser;
import com.jallavex.app.util.ThemeUtils;

import java.util.List;

/**
 * Pager adapter for Carousel.
 */

public class RelatedPostsPagerAdapter extends PagerAdapter {
    private Context context;
    private List<FeedItem> items;
    private OnRelatedPostClickListener listener;

    public interface OnRelatedPostClickListener {
        void onRelatedPostClick(FeedItem item);
    }

    public RelatedPostsPagerAdapter(Context context, List<FeedItem> items, OnRelatedPostClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast needs the root view of the carousel item layout to be a CardView, since the
        // object is the root view returned by instantiateItem.
        container.removeView((CardView) object);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the carousel shows no pages.
        return (items != null && !items.isEmpty()) ? items.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        FeedItem item = items.get(position);

        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View rootView = inflater.inflate(R.layout.list_item_carousel_related_post, container, false);

        RelativeLayout rootLayout = rootView.findViewById(R.id.viewRoot);
        ImageView imageView = rootView.findViewById(R.id.imageView);
        TextView titleTextView = rootView.findViewById(R.id.titleTextView);
        TextView dateTextView = rootView.findViewById(R.id.dateTextView);

        int placeholderResId = ThemeUtils.getPlaceholderResId(context);
        String pubDate = item.getDate();
        long dateInMillis = item.getTimestamp();

        try {
            // Follows the same rule as the article list: a non-zero timestamp is shown relative to
            // now, and 0 falls back to formatting the stored date string.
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

        try {
            String title = org.jsoup.Jsoup.parse(item.getTitle(), "", org.jsoup.parser.Parser.htmlParser()).text();
            titleTextView.setText(title);
        } catch (Exception e) {
            titleTextView.setText(item.getTitle());
            e.printStackTrace();
        }

        dateTextView.setText(pubDate);

        try {
            // The theme placeholder serves as both the placeholder and the error drawable; a
            // failure while building the request, such as an empty URL, is only printed.
            Picasso.get().load(item.getImage()).placeholder(placeholderResId).error(placeholderResId).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        rootLayout.setOnClickListener(view -> {
            // There is no null check, so a listener must be supplied whenever pages can be tapped.
            listener.onRelatedPostClick(item);
        });

        // The page must be added here and the same view returned, or isViewFromObject will not
        // match it.
        container.addView(rootView);

        return rootView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
