/*
 * Shared base for detail screens: it inflates the layout a subclass names, sets up the toolbar
 * with an up button, loads an interstitial and a bottom banner according to AppSettings, and
 * offers a font-size dialog and social links. onCreate records from the launching intent whether
 * back should restart the app at the splash screen, and onBackPressed reads that flag to choose
 * between showing an interstitial and reopening the splash screen. The banner created in onCreate
 * is the one paused, resumed and destroyed in the later lifecycle methods, and ad failures are
 * caught so they do not stop the screen.
 */
package com.jallavex.app.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.jallavex.app.AppSettings;
import com.jallavex.app.R;
import com.jallavex.app.SplashScreen;
import com.jallavex.app.util.AdHelper;
import com.jallavex.app.util.PreferenceUtils;
import com.jallavex.app.util.ThemeUtils;

public abstract class BaseDetailActivity extends BaseActivity{
    public ActionBar actionBar;
    /**
     * Set from the "is_go_home" extra; when true, back skips the interstitial and relaunches the
     * splash screen.
     */
    private boolean goHome;

    private com.google.android.gms.ads.AdView adMobBanner;
    private RelativeLayout bannerLayout;
    private AdView adView;

    /**
     * The new-task, clear-top and clear-task flags start the splash screen in a fresh task with
     * the old back stack removed, and finish closes this screen as well.
     */
    private void openSplashScreen() {
        Intent intent;
        intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(this, SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /**
     * Sets the toolbar as action bar, ignoring any exception thrown while doing so.
     *
     * @param toolbar Toolbar
     */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        try {
            super.setSupportActionBar(toolbar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A value of zero or less makes onCreate return right after super.onCreate, leaving no content
     * view, toolbar, ads or goHome flag.
     */
    protected abstract int getLayoutId();

    @Override
    public void onBackPressed() {
        if (AppSettings.isInterstitialEnabled() && AppSettings.isInterstitialOnBackEnabled() && !goHome) {
            showInterstitial();
        }

        // super.onBackPressed runs before the splash check, so with goHome the current screen is
        // left first and the app then restarts from the splash screen.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (goHome) {
            openSplashScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        } else {
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        Intent intent = getIntent();
        // Without extras goHome keeps its default of false.
        if (intent != null && intent.getExtras() != null) {
            goHome = intent.getBooleanExtra("is_go_home", false);
        }

        if (AppSettings.isInterstitialEnabled()) {
            loadInterstitial(AppSettings.isFacebookInterstitial(),AppSettings.getInterstitialAdUnitId());
        }

        try {
            if (AppSettings.isBannerEnabled()) {
                if (AppSettings.isFacebookBanner()) {
                    // Facebook banners are 50 tall on phones and 90 on tablets; when the layout
                    // has no bannerLayoutBottom the ad is still loaded but never attached to a
                    // view.
                    AdSize adSize = AdSize.BANNER_HEIGHT_50;
                    if (ThemeUtils.isTablet(this)) {
                        adSize = AdSize.BANNER_HEIGHT_90;
                    }

                    adView = new AdView(this, AppSettings.getFacebookBannerPlacementId(), adSize);
                    adView.loadAd();
                    bannerLayout = findViewById(R.id.bannerLayoutBottom);
                    if (bannerLayout != null) {
                        bannerLayout.addView(adView);
                    }

                } else {
                    // This object is what onPause, onResume and onDestroy reach through
                    // adMobBanner.
                    adMobBanner = new com.google.android.gms.ads.AdView(this);
                    AdHelper.loadAd(this, adMobBanner);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflation failures are swallowed so the superclass menu still gets built.
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_entry_detail, menu);
        } catch (Exception e) {
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Ads are released before super.onDestroy, each in its own try so a failure in one does
        // not skip the other.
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

            if (bannerLayout != null) {
                bannerLayout.removeAllViews();
            }
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.menu_font_size:
                // The font-size preference holds a list index as a string, the same form
                // setFontSize writes below, and that index preselects the matching title.
                int currentFontSize = Integer.parseInt(PreferenceUtils.getFontSize(this));

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.pref_title_item_font_size);
                dialogBuilder.setSingleChoiceItems(getResources().getStringArray(R.array.pref_font_size_titles), currentFontSize, (dialog, which) -> {
                    // Tapping the already selected entry cancels without writing; for example,
                    // with current index 1, tapping entry 2 stores "2" and dismisses the dialog.
                    if (currentFontSize == which) {
                        dialog.cancel();
                        return;
                    }

                    PreferenceUtils.setFontSize(BaseDetailActivity.this, String.valueOf(which));
                    dialog.dismiss();
                });
                dialogBuilder.show();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        try {
            if (adMobBanner != null) {
                adMobBanner.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem fontSizeMenuItem = menu.findItem(R.id.menu_font_size);
        if (fontSizeMenuItem != null) {
            ThemeUtils.tintMenuItem(this, fontSizeMenuItem);
        }

        MenuItem shareMenuItem = menu.findItem(R.id.menu_share);
        if (shareMenuItem != null) {
            ThemeUtils.tintMenuItem(this, shareMenuItem);
        }

        MenuItem openInBrowserMenuItem = menu.findItem(R.id.menu_open_in_browser);
        if (openInBrowserMenuItem != null) {
            ThemeUtils.tintMenuItem(this, openInBrowserMenuItem);
            // The open-in-browser item is tinted but always hidden on these screens.
            openInBrowserMenuItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (adMobBanner != null) {
                adMobBanner.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSocialItemClick(View v) {
        String url = null;

        // Views with any other id return without opening anything; each known button maps to a URL
        // from AppSettings that is passed to ThemeUtils.openUrl.
        switch (v.getId()) {
            case R.id.google_btn:
                url = AppSettings.getGoogleUrl();
                break;
            case R.id.instagram_btn:
                url = AppSettings.getInstagramUrl();
                break;
            case R.id.twitter_btn:
                url = AppSettings.getTwitterUrl();
                break;
            case R.id.youtube_btn:
                // Try opening the channel in the YouTube app first, fall back to the URL
                try {
                    String id = AppSettings.getYoutubeUrl().replace("http://www.youtube.com/channel/", "")
                            .replace("https://www.youtube.com/channel/", "");
                    startActivity(com.google.android.youtube.player.YouTubeIntents.createChannelIntent(this, id));
                    return;
                } catch (Exception e) {
                    url = AppSettings.getYoutubeUrl();
                }

                break;
            default:
                return;
        }

        ThemeUtils.openUrl(this, url);
    }
}
