/*
 * Base activity that loads and shows interstitial ads and does shared lifecycle and menu work for
 * subclasses. onCreate seeds preference defaults, onStart reloads AppSettings from the repository,
 * and onResume refreshes the theme. A subclass calls loadInterstitial to create one of two ad
 * objects, then showInterstitial, which shows whichever one is loaded. When AppSettings
 * rate-limits ads, showing also waits on the time since the last ad. onDestroy clears the handler
 * and destroys facebookInterstitial.
 */
package com.jallavex.app.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.MenuItem;

import com.facebook.ads.InterstitialAd;
import com.jallavex.app.AppSettings;
import com.jallavex.app.MyApplication;
import com.jallavex.app.R;
import com.jallavex.app.db.ContentRepository;
import com.jallavex.app.util.AdHelper;
import com.jallavex.app.util.PreferenceUtils;
import com.jallavex.app.util.ThemeUtils;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created anew by each loadInterstitial call and passed to AdHelper; onDestroy clears all its
     * pending callbacks.
     */
    private Handler handler;
    private InterstitialAd facebookInterstitial;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;

    /**
     * Any exception yields false.
     */
    private boolean shouldShowAd(Context context) {
        boolean shouldShow = false;
        try {
            long oldTime = PreferenceUtils.getLastAdTime(context);
            long curTime = System.currentTimeMillis();
            // Whole minutes since the stored time, truncated by integer division: a stored time
            // 9.5 minutes ago gives 9, so an interval of 10 is not yet met. Math.abs makes a
            // stored time in the future count the same way.
            long timeDiff = Math.abs((curTime - oldTime) / DateUtils.MINUTE_IN_MILLIS);
            // A stored time of 0 passes whatever the interval is.
            if (timeDiff >= AppSettings.getAdIntervalMinutes() || oldTime == 0) {
                shouldShow = true;
            }

        } catch (Exception e) {
        }
        return shouldShow;
    }

    public void loadInterstitial(boolean facebook, String adUnitId) {
        try {
            handler = new Handler();
            if (facebook) {
                facebookInterstitial = new InterstitialAd(this, adUnitId);
                AdHelper.loadFacebookInterstitial(this, facebookInterstitial, handler);
            } else {
                adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
                AdHelper.loadAdMobInterstitial(this, adMobInterstitial, handler);
            }

        } catch (Exception e) {
        }
    }

    public void showInterstitial() {
        try {
            // facebookInterstitial is checked first, so when both objects are loaded only it is
            // shown. The time gate applies only while AppSettings.isAdRateLimited is true.
            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                if (AppSettings.isAdRateLimited()) {
                    if (shouldShowAd(this)) {
                        facebookInterstitial.show();
                    }
                } else {
                    facebookInterstitial.show();
                }
            } else if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                if (AppSettings.isAdRateLimited()) {
                    if (shouldShowAd(this)) {
                        adMobInterstitial.show();
                    }
                } else {
                    adMobInterstitial.show();
                }

            }

        } catch (Exception e) {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With readAgain false the defaults are applied only if they have not been applied before,
        // so stored choices are left as they are.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

    }


    @Override
    protected void onDestroy() {
        try {
            // A null token removes every pending callback and message, so nothing queued during ad
            // loading runs after the activity is gone.
            if (handler != null) handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (facebookInterstitial != null) facebookInterstitial.destroy();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item == null) return false;

        switch (item.getItemId()) {
            case R.id.menu_settings:
                ThemeUtils.openSettings(this);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeUtils.refreshTheme(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {

            ContentRepository repository = ((MyApplication) this.getApplicationContext()).getRepository();
            // Runs on every start, so settings changed in the repository take effect when the user
            // returns; failures are only logged.
            AppSettings.loadSettings(repository);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
