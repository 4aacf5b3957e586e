/*
 * Resolves an incoming dynamic link and opens its URL through ThemeUtils.openUrl. It falls back to
 * the splash screen when there is no link, when the link is empty, when the lookup fails, or when
 * the activity is restarted.
 */
package com.jallavex.app.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.jallavex.app.R;
import com.jallavex.app.SplashScreen;
import com.jallavex.app.util.ThemeUtils;

public class DeepLinkActivity extends BaseActivity {

    private void openSplash() {
        Intent homeIntent = new Intent();
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        homeIntent.setClass(this, SplashScreen.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(homeIntent);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the window is created with it.
        ThemeUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);

        // Parse dynamic links.
        Task link = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent());
        // Both listeners are bound to this activity, so the Task API drops them once the activity
        // stops.
        link.addOnSuccessListener(this, (OnSuccessListener<com.google.firebase.dynamiclinks.PendingDynamicLinkData>) pendingDynamicLinkData -> {
            // Get deep link from result (may be null if no link is found)
            Uri deepLink = null;
            if (pendingDynamicLinkData != null) {
                deepLink = pendingDynamicLinkData.getLink();
            }

            // Open the link if available.
            if (deepLink != null) {
                if (!TextUtils.isEmpty(deepLink.toString())) {
                    String url = deepLink.toString();
                    if (url.startsWith(getString(R.string.scheme_youtube) + "://")) {
                        String scheme = getString(R.string.scheme_youtube) + "://";
                        url = url.replace(scheme, "http://");
                    }
                    ThemeUtils.openUrl(this, url);
                } else {
                    openSplash();
                }

            } else {
                openSplash();
            }

        });
        link.addOnFailureListener(this, e -> openSplash());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this activity after it was stopped goes straight to the splash screen
        // instead of waiting for another link.
        openSplash();
    }
}
