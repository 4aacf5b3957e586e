/*
 * Shows one article from the database in a detail layout. newInstance stores the list and entry
 * ids as arguments, and onCreate reads them back. onCreateView sets the content font size from the
 * saved index, and onActivityCreated starts a LoadEntryTask, which reads the article and up to ten
 * related articles off the main thread. onPostExecute hands them to showEntry, which fills the
 * views and records the entry; that recorded entry gates both the share action and isDataLoaded. A
 * tapped related post opens a new detail screen with the same list id.
 */
package com.jallavex.app.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jallavex.app.MyApplication;
import com.jallavex.app.R;
import com.jallavex.app.db.ContentRepository;
import com.jallavex.app.db.entity.FeedItem;
import com.jallavex.app.ui.activities.EntryDetailActivity;
import com.jallavex.app.ui.adapter.RelatedPostsPagerAdapter;
import com.jallavex.app.util.DateParser;
import com.jallavex.app.util.PreferenceUtils;
import com.jallavex.app.util.ThemeUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Shows one article read from the database: title, author, date, image and content at the saved
 * font size, then the related posts of its category. The font size is read when the view is
 * created; the hosts rebuild or recreate this fragment when it changes.
 */
public class EntryDetailFragment extends Fragment implements RelatedPostsPagerAdapter.OnRelatedPostClickListener {
    /**
     * The cap passed to the related-articles query.
     */
    private static final int RELATED_POSTS_LIMIT = 10;

    /**
     * Passed unchanged to the detail screens opened from related posts.
     */
    private int listId;
    private int entryId;
    /**
     * Null until showEntry runs, and the share action does nothing while it is null.
     */
    private FeedItem entry;
    private boolean permissionGranted;

    /**
     * The argument keys match the intent extras that onRelatedPostClick sends.
     */
    public static EntryDetailFragment newInstance(int listId, int entryId) {
        EntryDetailFragment fragment = new EntryDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", listId);
        bundle.putInt("entry_id", entryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * True once the entry has been loaded and shown.
     */
    public boolean isDataLoaded() {
        return entry != null;
    }

    /**
     * Loads the entry again from the database and shows it.
     */
    public void reloadEntry() {
        // Each call starts a new task, and each completed task calls showEntry with what it read.
        new LoadEntryTask(this).execute(entryId);
    }

    /**
     * Result of the storage permission request (request code 400).
     */
    public void setPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would not receive the share item in onOptionsItemSelected.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // Missing arguments leave both ids at 0.
            listId = getArguments().getInt("id", 0);
            entryId = getArguments().getInt("entry_id", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entry_detail, container, false);

        // The saved index picks one of the sizes; an index past the last one takes the last.
        int[] sizes = getResources().getIntArray(R.array.reader_font_sizes_sp);
        // A preference that fails to parse leaves index 0, the first size.
        int index = 0;
        try {
            index = Integer.parseInt(PreferenceUtils.getFontSize(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView contentView = view.findViewById(R.id.entry_detail_content);
        // Both ends are clamped: with four sizes, index 7 takes sizes[3], and index -2 takes
        // sizes[0].
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes[Math.max(0, Math.min(index, sizes.length - 1))]);
        // Makes the links in the rendered HTML clickable.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits for the activity, because the task reaches the repository through it.
        reloadEntry();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before the entry has loaded, the share item falls through to the default handling.
        if (item.getItemId() == R.id.menu_share && entry != null) {
            Bundle bundle = ThemeUtils.createShareBundle(entry.getTitle(), entry.getUrl(), entry.getImage(), entry.getUrl(), "");
            ThemeUtils.showShareDialog(getActivity(), getChildFragmentManager(), bundle);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRelatedPostClick(FeedItem item) {
        // Nothing happens once the fragment is detached.
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), EntryDetailActivity.class);
        intent.putExtra("id", listId);
        // The new screen gets the related post's own id, with the current list id carried over.
        intent.putExtra("entry_id", item.getId());
        intent.putExtra("entry_image_url", item.getImage());
        startActivity(intent);
    }

    private void showEntry(FeedItem item, List<FeedItem> relatedPosts) {
        View view = getView();
        // Without a view nothing is shown, and the previous entry stays recorded.
        if (view == null) {
            return;
        }
        entry = item;

        TextView titleView = view.findViewById(R.id.entry_detail_title);
        try {
            // Jsoup parses the title as HTML and keeps only its text, so tags are dropped and
            // entities decoded; if parsing throws, the raw title is shown instead.
            titleView.setText(org.jsoup.Jsoup.parse(item.getTitle(), "", org.jsoup.parser.Parser.htmlParser()).text());
        } catch (Exception e) {
            titleView.setText(item.getTitle());
        }

        TextView authorView = view.findViewById(R.id.entry_detail_author);
        authorView.setText(item.getAuthor());
        // An empty author hides the line instead of leaving a blank gap.
        authorView.setVisibility(TextUtils.isEmpty(item.getAuthor()) ? View.GONE : View.VISIBLE);

        // Relative to now when the date was parsed, else the formatted or raw date text.
        String pubDate = item.getDate();
        if (item.getTimestamp() != 0) {
            // A timestamp an hour old reads like "1 hour ago"; the second resolution lets recent
            // items show in seconds.
            pubDate = DateUtils.getRelativeTimeSpanString(item.getTimestamp(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
        } else {
            String date = DateParser.formatDate(pubDate);
            if (!TextUtils.isEmpty(date)) {
                pubDate = date;
            }
        }
        ((TextView) view.findViewById(R.id.entry_detail_date)).setText(pubDate);

        // The single layout shows the image as its backdrop already.
        ImageView imageView = view.findViewById(R.id.entry_detail_image);
        imageView.setVisibility(View.GONE);
        // The image is loaded here only when the activity has no backdrop view.
        if (!TextUtils.isEmpty(item.getImage()) && getActivity().findViewById(R.id.backdrop) == null) {
            try {
                // Picasso loads the image asynchronously into the view.
                Picasso.get().load(item.getImage()).into(imageView);
                imageView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Feeds without content carry the article in their summary.
        String html = TextUtils.isEmpty(item.getContent()) ? item.getSummary() : item.getContent();
        // With neither content nor a summary, the content view keeps whatever text it had.
        if (!TextUtils.isEmpty(html)) {
            ((TextView) view.findViewById(R.id.entry_detail_content)).setText(ThemeUtils.isNougatOrLater() ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html));
        }

        // A null or empty list hides both the pager and its label.
        boolean hasRelated = relatedPosts != null && !relatedPosts.isEmpty();
        ViewPager relatedPager = view.findViewById(R.id.entry_detail_related_pager);
        relatedPager.setAdapter(new RelatedPostsPagerAdapter(getActivity(), relatedPosts, this));
        relatedPager.setVisibility(hasRelated ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.entry_detail_related_label).setVisibility(hasRelated ? View.VISIBLE : View.GONE);
    }

    // Reads the entry and its related posts off the main thread.
    private static class LoadEntryTask extends AsyncTask<Integer, Void, FeedItem> {
        /**
         * A weak reference, so a running task does not keep a removed fragment in memory.
         */
        private WeakReference<EntryDetailFragment> fragmentRef;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
         */
        private List<FeedItem> relatedPosts;

        LoadEntryTask(EntryDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected FeedItem doInBackground(Integer... args) {
            try {
                EntryDetailFragment fragment = fragmentRef.get();
                // Returns nothing when the fragment has been collected or is detached.
                if (fragment == null || fragment.getActivity() == null)
                    return null;

                ContentRepository repository = ((MyApplication) fragment.getActivity().getApplicationContext()).getRepository();
                // args[0] is the entryId that reloadEntry passed in.
                FeedItem item = repository.getArticleById(args[0]);
                if (item != null) {
                    // Other articles of the category the entry's feed belongs to.
                    int categoryId = repository.getDatabase().getFeedDao().getCategoryId(item.getFeedId());
                    relatedPosts = repository.getDatabase().getEntryDao().getRelatedArticles(categoryId, item.getUrl(), RELATED_POSTS_LIMIT);
                }
                return item;
            } catch (Exception e) {
                // Any failure returns null, and onPostExecute then shows nothing.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(FeedItem item) {
            EntryDetailFragment fragment = fragmentRef.get();
            // The fragment may have been removed while the task ran, so it is checked again before
            // showing the entry.
            if (item != null && fragment != null && fragment.isAdded()) {
                fragment.showEntry(item, relatedPosts);
            }
        }
    }
}
