package com.jallavex.app.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.jallavex.app.R;
import com.jallavex.app.AppSettings;
import com.jallavex.app.util.ThemeUtils;
import com.jallavex.app.util.PreferenceUtils;
import com.jallavex.app.service.FeedPeriodicSyncWorker;
import com.jallavex.app.service.SyncJob;

import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends AppCompatPreferenceActivity {

    private static Preference.OnPreferenceChangeListener summaryListener = (Preference changedPreference, Object newValue) -> {
        CharSequence summary = null;
        String stringValue = newValue.toString();

        // updates the summary of changed preference according to preference type
        if (changedPreference instanceof ListPreference) {
            ListPreference list = (ListPreference) changedPreference;
            int prefIndex = list.findIndexOfValue(stringValue);

            // set the summary to the label of the selected value
            if (prefIndex >= 0) {
                summary = list.getEntries()[prefIndex];
            }
        } else {
            summary = stringValue;
        }

        changedPreference.setSummary(summary);
        // Always returns true, so every new value is accepted and saved.
        return true;
    };

    /**
     * Binds the summary listener to the given preference to update its summary
     * when its value changes
     *
     * @param preference the preference to bind 
     */
    private static void bindPreferenceSummary(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryListener);

        // perform the initial update of current summary
        Object value = PreferenceManager
                .getDefaultSharedPreferences(preference.getContext())
                .getString(preference.getKey(), "");
        // Runs the listener once with the stored value so the summary is correct before any
        // change. Each bound key must hold a String, because getString throws ClassCastException
        // for any other stored type.
        summaryListener.onPreferenceChange(preference, value);
    }

    /**
     * Listener for SharedPreferences changes affecting sync jobs
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener syncPrefsListener = (prefs, key) -> {
       // This listener fires for every preference key, but only these two reschedule sync.
       List<String> syncPreferences = Arrays.asList(new String[]{"synchronization", "sync_interval_minutes"});
       if (syncPreferences.indexOf(key) != -1) {
           if(AppSettings.useSyncJob())
            SyncJob.schedulePeriodicJob(this);
           else 
           FeedPeriodicSyncWorker.scheduleWorker(this);
           // After rescheduling, the interval setting is enabled or disabled to match the sync
           // switch.
           setSyncIntervalEnabled(PreferenceUtils.isSyncEnabled(SettingsActivity.this));
       }
    };

    private void setSyncIntervalEnabled(boolean enabled) {
        // This throws if the key is missing from the loaded XML, so it must run after
        // addPreferencesFromResource.
        findPreference("sync_interval_minutes").setEnabled(enabled);
    }

    /**
     * Set up the {@link ActionBar}, if available.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // show the back button in the action bar
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the views created during setup
        // already use it.
        ThemeUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);

        // load preferences from xml
        addPreferencesFromResource(R.xml.preferences);
        setupActionBar();

        // bind the summaries of the preferences to their values. When their
        // values change, their summaries are updated to reflect the new value.
        bindPreferenceSummary(findPreference("synchronization"));
        bindPreferenceSummary(findPreference("sync_interval_minutes"));
        bindPreferenceSummary(findPreference("items_storage_limit"));
        bindPreferenceSummary(findPreference("entry_detail_font_size"));
        bindPreferenceSummary(findPreference("youtube_player_options"));

        // register listener to track changes to sync settings
        PreferenceUtils.registerPreferenceChangeListener(this, syncPrefsListener);

        // enable the sync interval setting only when sync is enabled
        setSyncIntervalEnabled(PreferenceUtils.isSyncEnabled(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            // A null item is treated as not handled.
            return false;
        }
        
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeUtils.refreshTheme(this);
    }
}
