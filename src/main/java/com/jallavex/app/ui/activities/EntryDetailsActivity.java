/*
 * Hosts a pager of entry detail fragments and keeps the ActionBar title and "n/m" page subtitle in
 * step with it. On a fresh start, onCreate reads the feed type, category id and search query from
 * the intent extras, adds the pager fragment under the tag "viewpager", and starts LoadEntryTask
 * to fetch the category title in the background. After recreation the same fields come back from
 * the saved bundle instead, and no task runs. A non-empty search query takes precedence over the
 * title wherever the title is shown. When enabled in preferences, volume keys move the pager
 * between entries, and activity and permission results go to the fragment on the current page.
 */
package com.jallavex.app.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.jallavex.app.MyApplication;
import com.jallavex.app.R;
import com.jallavex.app.db.entity.Category;
import com.jallavex.app.util.PreferenceUtils;
import com.jallavex.app.util.ThemeUtils;
import com.jallavex.app.ui.fragments.EntryDetailFragment;
import com.jallavex.app.ui.fragments.EntryPagerFragment;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class EntryDetailsActivity extends BaseDetailActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Stored under the key "position" in both the intent and the saved state, just as categoryId
     * uses "id"; together they choose the fixed drawer title.
     */
    private int feedType;
    private int categoryId;
    private String searchQuery;
    /**
     * Both title and subTitle are saved so the ActionBar can be restored after recreation without
     * running LoadEntryTask again.
     */
    private String title;
    private String subTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_entry_details;
    }

    // Shows the current page as "n/m" in the ActionBar subtitle
    public void updatePageIndicator(int position, int itemCount) {
        try {
            if (actionBar != null) {
                // The incoming position is zero-based, so page 2 of 10 becomes "3/10"; nothing is
                // set when itemCount is 0.
                position += 1;
                if (position > 0 && itemCount > 0) {
                    try {
                        // The result is kept in the field so onSaveInstanceState can carry it
                        // over; formatting falls back to Locale.US if the default locale throws.
                        subTitle = String.format(Locale.getDefault(), "%d%s%d", position, "/", itemCount);
                    } catch (Exception ignored) {
                        subTitle = String.format(Locale.US, "%d%s%d", position, "/", itemCount);
                    }
                    actionBar.setSubtitle(subTitle);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void showTitles(String title, String subTitle) {
        if (actionBar != null) {
            // Only the local parameter is replaced here, not the title field, and empty values
            // leave the current ActionBar text as it is.
            if (!TextUtils.isEmpty(searchQuery))
                title = searchQuery;
            if (!TextUtils.isEmpty(title))
                actionBar.setTitle(title);
            if (!TextUtils.isEmpty(subTitle))
                actionBar.setSubtitle(subTitle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The entry is reloaded for either request code whatever the resultCode, but only once the
        // current fragment has loaded its data.
        if (requestCode == 1000 || requestCode == 1500) {
            EntryDetailFragment fragment = getCurrentFragment();
            if (fragment != null && fragment.isDataLoaded()) {
                fragment.reloadEntry();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs ahead of super.onCreate because an Android theme must be in place before views
        // are inflated.
        ThemeUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                // A missing feed type or category id defaults to 1. Category 1 with feed type 1 or 2
                // picks a fixed drawer title; otherwise title stays null until LoadEntryTask sets it.
                feedType = intent.getIntExtra("position", 1);
                categoryId = intent.getIntExtra("id", 1);
                searchQuery = intent.getExtras().getString("search_query", "");
                if (categoryId == 1) {
                    if (feedType == 1) {
                        title = getString(R.string.nav_drawer_all_items);
                    }
                    else if (feedType == 2) {
                        title = getString(R.string.nav_drawer_bookmarks);
                    }
                }
            }

            // Add the ViewPager fragment
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment);
            // The tag "viewpager" is how onKeyDown finds this fragment. It is added only on a
            // fresh start because the fragment manager restores it after recreation.
            fragmentTransaction.replace(R.id.entry_detail_viewpager_fragment, new EntryPagerFragment(), "viewpager");
            fragmentTransaction.commit();

            // Load the category to set the title of this screen
            new LoadEntryTask(this).execute(categoryId);
        }
        else {
            feedType = savedInstanceState.getInt("position", 1);
            // The defaults differ from the intent path: a missing id becomes 0 here rather than 1.
            categoryId = savedInstanceState.getInt("id", 0);
            searchQuery = savedInstanceState.getString("search_query", "");
            title = savedInstanceState.getString("entry_detail_title");
            subTitle = savedInstanceState.getString("entry_detail_sub_title");
        }
        // Both branches end here. On a fresh start only the search query or a fixed drawer title
        // can show at this point.
        showTitles(title, subTitle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // If volume key navigation is enabled in settings and keyCode is either volume up or down
            if (PreferenceUtils.isVolumeKeyNavigation(this)) {
                EntryPagerFragment viewPagerFragment = (EntryPagerFragment) getSupportFragmentManager().findFragmentByTag("viewpager");
                // Returning true consumes the key so the system does not change the volume. Keys
                // pass through while data is loading or the fragment is being removed.
                if (viewPagerFragment != null && viewPagerFragment.isDataLoaded() && !viewPagerFragment.isRemoving()) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        viewPagerFragment.moveToAdjacentEntry(false);
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        viewPagerFragment.moveToAdjacentEntry(true);
                        return true;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The matching key-up is consumed as well, so the release of a volume key that onKeyDown
        // may have handled does not reach the system.
        if (PreferenceUtils.isVolumeKeyNavigation(this) && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    // Callback method executed when user responds to a requested permission.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 400) {
            EntryDetailFragment fragment = getCurrentFragment();

            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted
                if (fragment != null) {
                    fragment.setPermissionGranted(true);
                }
            }
            else {
                // Permission request was denied
                if (fragment != null) {
                    fragment.setPermissionGranted(false);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in the savedInstanceState branch of onCreate.
        outState.putInt("position", feedType);
        outState.putInt("id", categoryId);
        outState.putString("search_query", searchQuery);
        outState.putString("entry_detail_title", title);
        outState.putString("entry_detail_sub_title", subTitle);
    }

    private EntryDetailFragment getCurrentFragment() {
        try {
            ViewPager viewPager = findViewById(R.id.view_pager);

            if (viewPager != null && viewPager.getAdapter() != null) {
                int currPosition = viewPager.getCurrentItem();
                // The adapter's instantiateItem is used to reach the fragment at the current
                // position. A missing view or adapter, a cast failure or any other exception
                // yields null.
                return (EntryDetailFragment) viewPager.getAdapter().instantiateItem(viewPager, currPosition);
            }
        }
        catch (Exception ignored) {
        }

        return null;
    }

    // Retrieves a category from the local database.
    private static class LoadEntryTask extends AsyncTask<Integer, Void, Category> {

        /**
         * A weak reference lets a finished activity be collected while the query is still running.
         */
        private WeakReference<EntryDetailsActivity> activityRef;

        LoadEntryTask(EntryDetailsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Category doInBackground(Integer... args) {
            try {
                EntryDetailsActivity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    // args[0] is the categoryId passed by onCreate. The result is null if the
                    // activity is gone or the lookup throws.
                    return ((MyApplication) activity.getApplicationContext()).getRepository().getCategoryById(args[0]);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Category category) {
            try {
                EntryDetailsActivity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {

                    if (category == null) {
                        // With no category, the title set in onCreate stays as it is.
                        return;
                    }

                    // The category title replaces the title only when its id exceeds 1.
                    if (category.getId() > 1) {
                        activity.title = category.getTitle();
                    }

                    if (activity.actionBar != null) {

                        if (!TextUtils.isEmpty(activity.searchQuery))
                            activity.title = activity.searchQuery;

                        if (!TextUtils.isEmpty(activity.title))
                            activity.actionBar.setTitle(activity.title);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
