package com.jallavex.app.ui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.a;
import android.support.v7.app.g_2;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallavex.app.R;

/**
 * PreferenceActivity has no compat base, so content, menu, title and lifecycle calls are forwarded
 * to one delegate.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
    private g_2 delegate;

    /**
     * Created on first use and then reused, so onCreate and every later callback talk to the same
     * instance.
     */
    private g_2 getDelegate() {
        if (delegate == null) {
            delegate = g_2.e(this, null);
        }
        return delegate;
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().c(view, params);
    }

    public a getSupportActionBar() {
        return getDelegate().k();
    }

    public void setToolbar(Toolbar toolbar) {
        getDelegate().z(toolbar);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().j();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().m();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().n(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both delegate calls come before super.onCreate; the delegate is set up before the
        // platform's own creation runs.
        getDelegate().l();
        getDelegate().o(savedInstanceState);
        super.onCreate(savedInstanceState);

        // This goes through the override below, so the layout is installed by the delegate, not by
        // PreferenceActivity.
        setContentView(R.layout.activity_settings);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setToolbar(mToolbar);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().p();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().q(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().r();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().u();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().A(title);
    }

    /**
     * All three overloads forward to the delegate, so no content path bypasses it.
     */
    @Override
    public void setContentView(int layoutResID) {
        getDelegate().w(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().x(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().y(view, params);
    }
}
