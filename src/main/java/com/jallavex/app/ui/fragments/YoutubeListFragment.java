/*
 * Shows YouTube video lists as pages of a ViewPager linked to the activity's TabLayout, with one
 * YoutubeVideosFragment page per stored type, and places a bottom banner ad. onCreateView installs
 * one placeholder page so the pager always has an adapter. onActivityCreated starts a one-time
 * type sync and then calls checkLegalAndLoad. That call either reads the stored types on a
 * background AsyncTask and rebuilds the adapter, or opens the legal documents dialog while the
 * policy is not accepted. The same load runs again when the type manager activity returns with
 * request code 3000, and when the terms preference changes, through a listener registered in
 * onAttach and removed in onDetach.
 */
package com.jallavex.app.ui.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.jallavex.app.AppSettings;
import com.jallavex.app.MyApplication;
import com.jallavex.app.R;
import com.jallavex.app.db.entity.YoutubeTypeEntity;
import com.jallavex.app.interfaces.callbacks.ListHost;
import com.jallavex.app.util.AdHelper;
import com.jallavex.app.util.PreferenceUtils;
import com.jallavex.app.util.ThemeUtils;
import com.jallavex.app.ui.activities.MainActivity;
import com.jallavex.app.ui.activities.YoutubeTypeManagerActivity;
import com.jallavex.app.viewmodel.YoutubeViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class YoutubeListFragment extends Fragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    /**
     * The attaching activity cast to ListHost; it stays null when the cast fails, because onAttach
     * only prints the exception.
     */
    private ListHost host;
    /**
     * The activity's TabLayout, not one from this fragment's layout; when the activity has no
     * R.id.tabs view it is null and tab visibility is left alone.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Pager index read back in onCreateView but applied only after LoadTabsTask installs the real
     * adapter; it is 0 for a fresh fragment.
     */
    private int savedPosition;

    /**
     * Facebook banner built in onViewCreated; onDestroyView destroys and nulls it, so a recreated
     * view builds a new one.
     */
    private AdView adView;
    /**
     * AdMob banner, paused and resumed with the fragment and destroyed in onDestroy.
     */
    private com.google.android.gms.ads.AdView adMobBanner;
    /**
     * Activity container that the Facebook banner was added to, kept so onDestroyView can empty
     * it.
     */
    private RelativeLayout bannerLayout;

    public YoutubeListFragment() {
    }

    public static YoutubeListFragment newInstance() {
        return new YoutubeListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Throws ClassCastException when the activity does not implement ListHost; the catch
            // lets attaching continue.
            host = (ListHost) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Paired with the unregister in onDetach, so preference changes reach checkLegalAndLoad
        // only while the fragment is attached.
        PreferenceUtils.registerPreferenceChangeListener(getActivity(), preferenceListener);
    }

    @Override
    public void onDetach() {
        PreferenceUtils.unregisterPreferenceChangeListener(getActivity(), preferenceListener);
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (null != getActivity()) {
            // Empties the activity's bottom banner container before onViewCreated adds this
            // fragment's own banner there.
            RelativeLayout bannerLayout = getActivity().findViewById(R.id.bannerLayoutBottom);
            if (null != bannerLayout) {
                bannerLayout.removeAllViews();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viewpager, container, false);
        if (getActivity() != null) {
            Resources.Theme theme = getActivity().getTheme();
            TypedValue typedValue = new TypedValue();
            // With resolveRefs true a reference is followed, so typedValue.data holds the resolved
            // value that is then used directly as the background color.
            theme.resolveAttribute(R.attr.videoListBackground, typedValue, true);
            rootView.setBackgroundColor(typedValue.data);
        }

        if (savedInstanceState != null) {
            // Stored by onSaveInstanceState under the same key; the pager only moves to it in
            // LoadTabsTask.onPostExecute.
            savedPosition = savedInstanceState.getInt("currentItem");
        }

        viewPager = rootView.findViewById(R.id.view_pager);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // A single untitled placeholder page keeps the pager usable until LoadTabsTask replaces
        // the adapter with the stored types.
        pagerAdapter.addFragment(new DummyFragment(), "");
        viewPager.setAdapter(pagerAdapter);

        if (getActivity() != null) {
            ((MainActivity) getActivity()).setTitles(getString(R.string.nav_drawer_youtube), getString(R.string.youtube_api_service));
            tabLayout = getActivity().findViewById(R.id.tabs);
            if (tabLayout != null) {
                // With autoRefresh true the TabLayout rebuilds its tabs whenever the pager's
                // adapter changes, which lets LoadTabsTask swap adapters without touching the
                // tabs.
                tabLayout.setupWithViewPager(viewPager, true);
                tabLayout.addOnTabSelectedListener(this);
                // With only the placeholder page there is one tab, so the bar starts hidden.
                if (tabLayout.getTabCount() > 1) {
                    tabLayout.setVisibility(View.VISIBLE);
                } else {
                    tabLayout.setVisibility(View.GONE);
                }
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Creates either a Facebook or an AdMob banner, never both; any failure while setting up
            // ads is ignored so that the list still appears.
            if (getActivity() != null && AppSettings.isBannerEnabled()) {
                if (AppSettings.isFacebookBanner()) {
                    // Tablets get the 90-dp banner height, other devices the 50-dp one.
                    adView = new AdView(getActivity(), AppSettings.getFacebookBannerPlacementId(), ThemeUtils.isTablet(getActivity()) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
                    adView.loadAd();
                    // The banner goes into the same activity container that onCreate and onDestroyView empty.
                    bannerLayout = getActivity().findViewById(R.id.bannerLayoutBottom);
                    if (null != bannerLayout) {
                        bannerLayout.addView(adView);
                    }
                } else {
                    adMobBanner = new com.google.android.gms.ads.AdView(getActivity());
                    // Loading is left to AdHelper; this fragment keeps only the reference for
                    // pause, resume and destroy.
                    AdHelper.loadAd(getActivity(), adMobBanner);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so the view model lives as long as the fragment, not the
        // activity.
        YoutubeViewModel channelsViewModel = ViewModelProviders.of(this).get(YoutubeViewModel.class);

        // The synced flag is set before the sync is queued, so the full type sync is requested
        // only once while the flag stays set, whatever the outcome of the work.
        if (!PreferenceUtils.hasSyncedTypes(getActivity())) {
            PreferenceUtils.setTypesSynced(getActivity(), true);
            channelsViewModel.startTypeSync();
        }

        // Runs on every activity creation, including after a configuration change, so the tabs are
        // rebuilt each time.
        checkLegalAndLoad();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreateView reads back.
        outState.putInt("currentItem", viewPager.getCurrentItem());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the type manager: reload the tabs
        if (requestCode == 3000) {
            checkLegalAndLoad();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.menu_youtube_list, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Items in the onAcceptPolicy group are shown only after the policy is accepted; the
        // preference listener invalidates the menu so this check runs again when that setting
        // changes.
        menu.setGroupVisible(R.id.onAcceptPolicy, PreferenceUtils.isPolicyAccepted(getActivity()));
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        if (searchMenuItem != null) {
            ThemeUtils.tintSearchItem(getActivity(), searchMenuItem);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.action_search: {
                ThemeUtils.openSearch(getActivity());
                return true;
            }
            case R.id.menu_preference: {
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), YoutubeTypeManagerActivity.class);
                    // Request code 3000 must match the check in onActivityResult, or the tabs will not reload on
                    // return.
                    startActivityForResult(intent, 3000);
                }
                return true;
            }
            case R.id.menu_youtube_terms: {
                // Opened through the child fragment manager under the same tag that
                // checkLegalAndLoad uses.
                LegalDocsFragment.newInstance(false).show(getChildFragmentManager(), "legalDocsFragment");
                return true;
            }
            case R.id.menu_player_options: {

                if (getActivity() != null) {
                    // The stored mode is a string holding the index of the chosen entry, so "1"
                    // preselects the second item of pref_youtube_player_modes_entries; a
                    // non-numeric value makes parseInt throw NumberFormatException.
                    int playerMode = Integer.parseInt(PreferenceUtils.getPlayerMode(getActivity()));
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.youtube_player_options);
                    builder.setSingleChoiceItems(getResources().getStringArray(R.array.pref_youtube_player_modes_entries),
                            playerMode,
                            (dialog, which) -> {
                                // Picking the entry that is already selected only closes the
                                // dialog; any other pick stores its index as a string, so which 2
                                // is saved as "2".
                                if (playerMode == which) {
                                    dialog.cancel();
                                } else {
                                    PreferenceUtils.setPlayerMode(getActivity(), String.valueOf(which));
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                }

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {

        try {
            if (adMobBanner != null) {
                adMobBanner.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        try {
            if (bannerLayout != null) {
                bannerLayout.removeAllViews();
            }
            // The banner goes with the view that made it; the next view makes its own.
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {

        try {
            if (adMobBanner != null) {
                // Pausing and resuming with the fragment keeps the banner from refreshing while
                // the fragment is not in the foreground.
                adMobBanner.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (adMobBanner != null) {
                adMobBanner.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting the visible tab is forwarded to the host with the tab's index and true.
        host.selectTab(tab.getPosition(), true);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Moves the pager when a tab is tapped; the pager-to-tab direction is already wired by
        // setupWithViewPager.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onPageSelected(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // Loads the tabs once the policy is accepted, otherwise shows the legal documents after a short delay
    private void checkLegalAndLoad() {
        // The policy is checked again on every call, so once the terms preference changes to
        // accepted, the listener's call loads the tabs.
        if (PreferenceUtils.isPolicyAccepted(getActivity())) {
            // Each call starts a new task; the task holds the fragment only weakly and does
            // nothing if the fragment is gone.
            new LoadTabsTask(this).execute();
        } else {
            // The Handler is bound to the looper of the thread that calls checkLegalAndLoad.
            new Handler().postDelayed(() -> {
                try {
                    // This runs a second later, when the fragment may already be gone, so it uses
                    // the same isAdded()/isRemoving() guard as LoadTabsTask before showing the dialog.
                    if (YoutubeListFragment.this.isAdded() && !YoutubeListFragment.this.isRemoving()) {
                        LegalDocsFragment.newInstance(false).show(YoutubeListFragment.this.getChildFragmentManager(), "legalDocsFragment");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, TimeUnit.SECONDS.toMillis(1));
        }
    }

    /**
     * Reads every stored YouTube type off the main thread, then rebuilds the pager with one page
     * per type. It checks isAdded and isRemoving both before the read and before touching the
     * views.
     */
    private static class LoadTabsTask extends AsyncTask<Void, Void, List<YoutubeTypeEntity>> {

        private java.lang.ref.WeakReference<YoutubeListFragment> fragmentRef;

        LoadTabsTask(YoutubeListFragment fragment) {
            fragmentRef = new java.lang.ref.WeakReference<>(fragment);
        }

        @Override
        protected List<YoutubeTypeEntity> doInBackground(Void... voids) {
            try {
                YoutubeListFragment mainFragment = fragmentRef.get();
                // When the fragment is gone or leaving, the null return makes onPostExecute stop
                // without changing the pager.
                if (mainFragment != null && mainFragment.isAdded() && !mainFragment.isRemoving() && mainFragment.getActivity() != null) {
                    // The application context is cast to MyApplication to reach the shared
                    // repository.
                    return ((MyApplication) mainFragment.getActivity().getApplicationContext()).getRepository().getAllChannels();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<YoutubeTypeEntity> channelEntries) {
            try {
                YoutubeListFragment mainFragment = fragmentRef.get();
                if (mainFragment == null || !mainFragment.isAdded() || mainFragment.isRemoving()) {
                    return;
                }

                // Null means the read was skipped or failed, so the current adapter stays; an
                // empty list instead installs a new placeholder page.
                if (null == channelEntries) {
                    return;
                }

                // Rebuild the adapter with one page per stored type, or a placeholder page when there are none
                mainFragment.pagerAdapter = new TabPagerAdapter(mainFragment.getChildFragmentManager());

                if (channelEntries.isEmpty()) {
                    mainFragment.pagerAdapter.addFragment(new DummyFragment(), "");
                } else {
                    for (YoutubeTypeEntity entry : channelEntries) {
                        mainFragment.pagerAdapter
                                .addFragment(YoutubeVideosFragment.newInstance(entry.getId(), entry.getUniqueId(), entry.getIsChannel()), entry.getTitle());
                    }
                }

                if (mainFragment.viewPager != null) {
                    mainFragment.viewPager.setAdapter(mainFragment.pagerAdapter);
                    // ViewPager clamps an index past the end, so savedPosition 4 with three types
                    // shows the last page, index 2.
                    mainFragment.viewPager.setCurrentItem(mainFragment.savedPosition);
                }

                if (mainFragment.tabLayout != null) {
                    // Unlike onCreateView, a single real type is enough to show the bar; the
                    // placeholder case keeps it hidden.
                    if (mainFragment.tabLayout.getTabCount() > 0 && !channelEntries.isEmpty()) {
                        mainFragment.tabLayout.setVisibility(View.VISIBLE);
                    } else {
                        mainFragment.tabLayout.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Refreshes the menu and the tabs when the terms preference changes
    private final android.content.SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (sharedPreferences, key) -> {

        // Keys this listener reacts to; a change to any other key is ignored.
        List<String> supportedPreferences = Arrays.asList(
                "youtube_terms_and_privacy"
        );

        if (supportedPreferences.indexOf(key) != -1) {
            switch (key) {
                case "youtube_terms_and_privacy": {
                    if (getActivity() != null) {
                        // Rebuilding the menu makes onPrepareOptionsMenu apply the new policy
                        // state to the onAcceptPolicy group.
                        getActivity().invalidateOptionsMenu();
                    }
                    checkLegalAndLoad();
                    break;
                }
            }
        }
    };

    /**
     * Keeps pages and titles in two parallel lists that only addFragment fills, and always
     * together, so index i in both describes the same tab. getItem returns the stored instance, so
     * the same Fragment object is handed back whenever the pager asks for that position again.
     */
    private static class TabPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
