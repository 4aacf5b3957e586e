package com.jallavex.app.ui.fragments;

import android.arch.lifecycle.x;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.n;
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
import com.jallavex.app.utils.AdHelper;
import com.jallavex.app.utils.PreferenceUtils;
import com.jallavex.app.utils.ThemeUtils;
import com.jallavex.app.ui.activities.MainActivity;
import com.jallavex.app.ui.activities.YoutubeTypeManagerActivity;
import com.jallavex.app.viewmodel.YoutubeViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Hosts one page per stored YouTube type; until the policy is accepted and the types are loaded, a
 * single untitled placeholder page is shown.
 */
public class YoutubeListFragment extends Fragment implements TabLayout.c_2, ViewPager.j {

    private ListHost host;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Page index read back from the saved state under "currentItem"; it is applied only after
     * LoadTabsTask installs the real pages, since the pager holds just the placeholder before
     * that.
     */
    private int savedPosition;

    private AdView adView;
    private com.google.android.gms.ads.e_2 interstitialAd;
    private RelativeLayout bannerLayout;

    public YoutubeListFragment() {
    }

    public static YoutubeListFragment newInstance() {
        return new YoutubeListFragment();
    }

    @Override
    public void p0(Context context) {
        super.p0(context);
        try {
            // The cast is caught so that a context without ListHost does not stop the preference
            // listener below from being registered.
            host = (ListHost) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registered so that a later change to the terms preference refreshes the menu and reloads
        // the tabs; see preferenceListener.
        PreferenceUtils.registerPreferenceListener(w(), preferenceListener);
    }

    @Override
    public void s0(Bundle savedInstanceState) {
        super.s0(savedInstanceState);
        v1(true);
        if (null != w()) {
            // Empties the activity's shared bottom banner container before this fragment adds its
            // own banner to it.
            RelativeLayout bannerLayout = (RelativeLayout) w().findViewById(R.id.bannerLayoutBottom);
            if (null != bannerLayout) {
                bannerLayout.removeAllViews();
            }
        }
    }

    @Override
    public View w0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viewpager, container, false);
        if (w() != null) {
            Resources.Theme theme = w().getTheme();
            TypedValue typedValue = new TypedValue();
            // The background follows the current theme; with reference resolution on, the final
            // colour value ends up in typedValue.data.
            theme.resolveAttribute(R.attr.videoListBackground, typedValue, true);
            rootView.setBackgroundColor(typedValue.data);
        }

        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt("currentItem");
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        pagerAdapter = new TabPagerAdapter(C());
        // The placeholder keeps the pager non-empty until LoadTabsTask replaces the whole adapter.
        pagerAdapter.addFragment(new DummyFragment(), "");
        viewPager.setAdapter(pagerAdapter);

        if (w() != null) {
            ((MainActivity) w()).setTitles(V(R.string.nav_drawer_youtube), V(R.string.youtube_api_service));
            tabLayout = (TabLayout) w().findViewById(R.id.tabs);
            if (tabLayout != null) {
                tabLayout.H(viewPager, true);
                tabLayout.b(this);
                // The adapter holds only the placeholder here, so the bar is shown only when the
                // layout reports more than one tab.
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
    public void Q0(View view, Bundle savedInstanceState) {
        super.Q0(view, savedInstanceState);
        try {
            // Creates either a banner or an interstitial, never both; any failure while setting up
            // ads is ignored so that the list still appears.
            if (w() != null && AppSettings.isAdsEnabled()) {
                if (AppSettings.useFacebookAds()) {
                    adView = new AdView(w(), AppSettings.getBannerId(), ThemeUtils.isTablet(w()) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
                    adView.loadAd();
                    // The banner goes into the same activity container that s0 and z0 empty.
                    bannerLayout = (RelativeLayout) w().findViewById(R.id.bannerLayoutBottom);
                    if (null != bannerLayout) {
                        bannerLayout.addView(adView);
                    }
                } else {
                    interstitialAd = new com.google.android.gms.ads.e_2(w());
                    AdHelper.loadInterstitial(w(), interstitialAd);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void m0(Bundle savedInstanceState) {
        super.m0(savedInstanceState);
        YoutubeViewModel channelsViewModel = x.c(this).a(YoutubeViewModel.class);

        // The flag is set before the sync is enqueued, so only the first run ever starts it,
        // whether or not that sync succeeds.
        if (!PreferenceUtils.hasSyncedTypes(w())) {
            PreferenceUtils.setTypesSynced(w(), true);
            channelsViewModel.startTypeSync();
        }

        checkLegalAndLoad();
    }

    @Override
    public void N0(Bundle outState) {
        super.N0(outState);
        // Uses the same key that w0 reads back.
        outState.putInt("currentItem", viewPager.getCurrentItem());
    }

    @Override
    public void n0(int requestCode, int resultCode, Intent data) {
        super.n0(requestCode, resultCode, data);
        // Returning from the type manager: reload the tabs
        if (requestCode == 3000) {
            checkLegalAndLoad();
        }
    }

    @Override
    public void v0(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.menu_youtube_list, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void K0(Menu menu) {
        // Items in the onAcceptPolicy group stay hidden until the policy is accepted.
        menu.setGroupVisible(R.id.onAcceptPolicy, PreferenceUtils.isPolicyAccepted(w()));
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        if (searchMenuItem != null) {
            ThemeUtils.tintSearchItem(w(), searchMenuItem);
        }
        super.K0(menu);
    }

    @Override
    public boolean G0(MenuItem item) {
        if (item == null) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.action_search: {
                ThemeUtils.openSearch(w());
                return true;
            }
            case R.id.menu_preference: {
                if (w() != null) {
                    Intent intent = new Intent();
                    intent.setClass(w(), YoutubeTypeManagerActivity.class);
                    // Request code 3000 must match the check in n0, or the tabs will not reload on
                    // return.
                    I1(intent, 3000);
                }
                return true;
            }
            case R.id.menu_youtube_terms: {
                LegalDocsFragment.newInstance(false).R1(C(), "legalDocsFragment");
                return true;
            }
            case R.id.menu_player_options: {

                if (w() != null) {
                    // The mode is stored as a string holding an index into
                    // pref_youtube_player_modes_entries; that index also marks the preselected
                    // item.
                    int playerMode = Integer.parseInt(PreferenceUtils.getPlayerMode(w()));
                    android.support.v7.app.d_2.a builder = new android.support.v7.app.d_2.a(w());
                    builder.o(R.string.youtube_player_options);
                    builder.n(P().getStringArray(R.array.pref_youtube_player_modes_entries),
                            playerMode,
                            (dialog, which) -> {
                                // Picking the mode that is already set only closes the dialog; any
                                // other choice is stored as its index in string form before
                                // closing.
                                if (playerMode == which) {
                                    dialog.cancel();
                                } else {
                                    PreferenceUtils.setPlayerMode(w(), String.valueOf(which));
                                    dialog.cancel();
                                }
                            });
                    builder.r();
                }

                return true;
            }
        }

        return super.G0(item);
    }

    @Override
    public void x0() {

        try {
            if (interstitialAd != null) {
                interstitialAd.a();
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
        super.x0();
    }

    @Override
    public void z0() {
        try {
            if (bannerLayout != null) {
                bannerLayout.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.z0();
    }

    @Override
    public void I0() {

        try {
            if (interstitialAd != null) {
                interstitialAd.c();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.I0();
    }

    @Override
    public void M0() {
        super.M0();
        try {
            if (interstitialAd != null) {
                interstitialAd.d();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void n(TabLayout.f_2 tab) {

    }

    @Override
    public void g(TabLayout.f_2 tab) {
        host.selectTab(tab.e(), true);
    }

    @Override
    public void p(TabLayout.f_2 tab) {
        viewPager.setCurrentItem(tab.e());
    }

    @Override
    public void l(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void d(int i, float v, int i1) {

    }

    @Override
    public void j(int i) {

    }

    // Loads the tabs once the policy is accepted, otherwise shows the legal documents after a short delay
    private void checkLegalAndLoad() {
        if (PreferenceUtils.isPolicyAccepted(w())) {
            new LoadTabsTask(this).execute();
        } else {
            new Handler().postDelayed(() -> {
                try {
                    // This runs a second later, when the fragment may already be gone, so it uses
                    // the same b0()/h0() guard as LoadTabsTask before showing the dialog.
                    if (YoutubeListFragment.this.b0() && !YoutubeListFragment.this.h0()) {
                        LegalDocsFragment.newInstance(false).R1(YoutubeListFragment.this.C(), "legalDocsFragment");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, TimeUnit.SECONDS.toMillis(1));
        }
    }

    /**
     * Static, with only a weak reference to the fragment, so a pending task does not keep it
     * alive; every step checks again that the fragment is still there.
     */
    private static class LoadTabsTask extends AsyncTask<Void, Void, List<YoutubeTypeEntity>> {

        private java.lang.ref.WeakReference<YoutubeListFragment> fragmentRef;

        LoadTabsTask(YoutubeListFragment context) {
            fragmentRef = new java.lang.ref.WeakReference<>(context);
        }

        @Override
        protected List<YoutubeTypeEntity> doInBackground(Void... voids) {
            try {
                YoutubeListFragment mainFragment = fragmentRef.get();
                if (mainFragment != null && mainFragment.b0() && !mainFragment.h0() && mainFragment.w() != null) {
                    // Runs off the main thread. A null return means either the fragment was gone
                    // or the query threw.
                    return ((MyApplication) mainFragment.w().getApplicationContext()).getDao().getAllChannels();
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
                if (mainFragment == null || !mainFragment.b0() || mainFragment.h0()) {
                    return;
                }

                // With no result, the pages on screen stay as they are.
                if (null == channelEntries) {
                    return;
                }

                // Rebuild the adapter with one page per stored type, or a placeholder page when there are none
                mainFragment.pagerAdapter = new TabPagerAdapter(mainFragment.C());

                if (channelEntries.isEmpty()) {
                    mainFragment.pagerAdapter.addFragment(new DummyFragment(), "");
                } else {
                    for (YoutubeTypeEntity entry : channelEntries) {
                        mainFragment.pagerAdapter
                                .addFragment(YoutubeVideosFragment.newInstance(entry.getTypeId(), entry.getUniqueId(), entry.getKind()), entry.getTitle());
                    }
                }

                if (mainFragment.viewPager != null) {
                    mainFragment.viewPager.setAdapter(mainFragment.pagerAdapter);
                    // savedPosition is 0 when nothing was saved, so the first tab is selected.
                    mainFragment.viewPager.setCurrentItem(mainFragment.savedPosition);
                }

                if (mainFragment.tabLayout != null) {
                    if (mainFragment.tabLayout.getTabCount() > 0) {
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

        List<String> supportedPreferences = Arrays.asList(
                "youtube_terms_and_privacy"
        );

        // indexOf returns -1 for keys not in the list, and also for a null key, so the switch
        // below never receives null and unrelated changes do nothing.
        if (supportedPreferences.indexOf(key) != -1) {
            switch (key) {
                case "youtube_terms_and_privacy": {
                    if (w() != null) {
                        // Rebuilds the menu so that the onAcceptPolicy group matches the new
                        // value.
                        w().invalidateOptionsMenu();
                    }
                    checkLegalAndLoad();
                    break;
                }
            }
        }
    };

    /**
     * Pages and titles share an index; addFragment is the only place that appends to both, which
     * keeps the two lists the same length.
     */
    private static class TabPagerAdapter extends n {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(android.support.v4.app.k fm) {
            super(fm);
        }

        @Override
        public Fragment t(int position) {
            return fragments.get(position);
        }

        @Override
        public int d() {
            return fragments.size();
        }

        @Override
        public CharSequence f(int position) {
            // The title at the page's index; the placeholder's title is an empty string.
            return titles.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
