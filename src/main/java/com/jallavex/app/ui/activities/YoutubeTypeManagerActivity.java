/*
 * Shows the YouTube management layout with its toolbar as the action bar, an up button and the
 * preference title.
 */
package com.jallavex.app.ui.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.jallavex.app.R;
import com.jallavex.app.util.ThemeUtils;

public class YoutubeTypeManagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views created afterwards use it.
        ThemeUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_youtube);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.preference));
        }
    }
}
