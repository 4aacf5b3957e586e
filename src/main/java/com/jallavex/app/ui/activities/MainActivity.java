package com.jallavex.app.ui.activities;

import android.arch.lifecycle.ViewModelProviders;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jallavex.app.AppRater;
import com.jallavex.app.MyApplication;
import com.jallavex.app.R;
import com.jallavex.app.db.entity.Category;
import com.jallavex.app.interfaces.callbacks.ListHost;
import com.jallavex.app.ui.fragments.EntryListFragment;
import com.jallavex.app.ui.fragments.RadioPlayerFragment;
import com.jallavex.app.ui.fragments.ThemePickerDialogFragment;
import com.jallavex.app.ui.fragments.YoutubeListFragment;
import com.jallavex.app.ui.fragments.YoutubeVideosFragment;
import com.jallavex.app.util.PreferenceUtils;
import com.jallavex.app.util.ThemeUtils;
import com.jallavex.app.viewmodel.MainViewModel;

import org.y20k.transistor.Station;

import java.util.List;

/**
 * The main screen: a toolbar and a drawer whose entries open the article lists (All items,
 * Bookmarks, one per category), YouTube, Radio, the theme picker and the settings.
 */
public class MainActivity extends BaseActivity implements ListHost {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private View tabLayout;

    /**
     * A theme picked in the drawer's dialog is saved as a preference; the screen then takes it.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener themeListener =
            (sharedPreferences, key) -> ThemeUtils.refreshTheme(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Article lists scroll to the top when the toolbar is clicked.
        toolbar.setOnClickListener(v -> PreferenceUtils.setToolbarClicked(this));

        drawerLayout = findViewById(R.id.main_drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.main_drawer_open, R.string.main_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        tabLayout = findViewById(R.id.tabs);
        navigationView = findViewById(R.id.main_navigation);
        navigationView.setNavigationItemSelectedListener(this::openScreen);
        loadCategories();

        ViewModelProviders.of(this).get(MainViewModel.class);
        PreferenceUtils.registerPreferenceChangeListener(this, themeListener);

        if (savedInstanceState == null) {
            MenuItem allItems = navigationView.getMenu().findItem(R.id.nav_all_items);
            navigationView.setCheckedItem(allItems);
            openScreen(allItems);
            new AppRater(this).maybeShowRatingDialog(false);
        } else {
            setTitles(savedInstanceState.getString("main_title"), savedInstanceState.getString("main_subtitle"));
        }
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(themeListener);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            outState.putString("main_title", String.valueOf(actionBar.getTitle()));
            outState.putString("main_subtitle", actionBar.getSubtitle() != null ? actionBar.getSubtitle().toString() : "");
        }
    }

    /**
     * Adds one drawer entry per category of the database; the entry's id is the category id.
     */
    private void loadCategories() {
        new Thread(() -> {
            try {
                List<Category> categories = ((MyApplication) getApplicationContext()).getRepository().getAllCategories();
                if (categories == null) {
                    return;
                }
                runOnUiThread(() -> {
                    Menu menu = navigationView.getMenu();
                    for (Category category : categories) {
                        menu.add(R.id.main_nav_categories, category.getId(), 2, category.getTitle()).setCheckable(true);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Shows the screen of a drawer entry. Returns true when the entry stays selected in the drawer.
     */
    private boolean openScreen(MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        int itemId = item.getItemId();
        if (itemId == R.id.nav_themes) {
            new ThemePickerDialogFragment().show(getSupportFragmentManager(), "themePicker");
            return false;
        }
        if (itemId == R.id.nav_settings) {
            ThemeUtils.openSettings(this);
            return false;
        }

        Fragment fragment;
        if (itemId == R.id.nav_all_items) {
            // Id 1 is no category: type 1 lists every article, type 2 the bookmarked ones.
            fragment = EntryListFragment.newInstance(1, 1);
        } else if (itemId == R.id.nav_bookmarks) {
            fragment = EntryListFragment.newInstance(2, 1);
        } else if (itemId == R.id.nav_youtube) {
            fragment = YoutubeListFragment.newInstance();
        } else if (itemId == R.id.nav_radio) {
            Station station = new Station(getString(R.string.main_radio_station_name), getString(R.string.main_radio_stream_url),
                    getString(R.string.main_radio_image_url), getString(R.string.main_radio_website));
            fragment = RadioPlayerFragment.newInstance(0, station);
        } else {
            // A category: any type other than 1 and 2, with the category id.
            fragment = EntryListFragment.newInstance(3, itemId);
        }

        setTitles(String.valueOf(item.getTitle()), "");
        // The YouTube screen shows the tabs again when it has pages.
        tabLayout.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
        return true;
    }

    /**
     * An empty title keeps the current one; an empty subtitle clears it.
     */
    public void setTitles(String title, String subtitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            actionBar.setTitle(title);
        }
        actionBar.setSubtitle(subtitle);
    }

    /**
     * A reselected YouTube tab scrolls the page it shows back to the top.
     */
    @Override
    public void selectTab(int position, boolean smooth) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (current == null || !current.isAdded()) {
            return;
        }
        for (Fragment page : current.getChildFragmentManager().getFragments()) {
            if (page instanceof YoutubeVideosFragment && page.getUserVisibleHint()) {
                ((YoutubeVideosFragment) page).scrollToTop(smooth);
            }
        }
    }

    /**
     * The article list's options are shown only while an article list is on screen; the other
     * screens add their own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof EntryListFragment) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }
}
