/*
 * Decides at launch whether to ask the user to rate the app, and shows a dialog with a rating bar
 * and three buttons. maybeShowRatingDialog updates the stored launch count and first-launch time,
 * then calls showRatePrompt once both thresholds are met. The dialog's listeners route to
 * dismissPrompt, markDismissed and openStore.
 */
package com.jallavex.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import com.jallavex.app.util.HttpClientFactory;
import com.jallavex.app.util.PreferenceUtils;

public class AppRater {
    private Context context;
    private AlertDialog dialog;
    private boolean dismissed = false;

    public AppRater(Context context) {
        this.context = context;
    }


    /**
     * Stores in preferences that the prompt was dismissed. No thanks calls it directly, while
     * dismissPrompt calls it only when isOnline reports a connection.
     */
    private void markDismissed() {
        if (!dismissed) {
            PreferenceUtils.setRatePromptDismissed(context, true);
        }
    }

    /**
     * Reached from both a rating-bar change and OK. The store opens whatever isOnline returns,
     * then the dialog closes.
     */
    private void dismissPrompt() {
        if (HttpClientFactory.isOnline(context)) {
            markDismissed();
        }
        openStore();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void openStore() {
        try {
            String url = String.format("market://details?id=%s", context.getPackageName());
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ex) {
        }
    }

    @SuppressLint("InflateParams")
    private void showRatePrompt() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rateBarView = layoutInflater.inflate(R.layout.rating_bar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (rateBarView != null) {
            RatingBar ratingBar = rateBarView.findViewById(R.id.rating_bar);
            if (ratingBar != null) {
                // Every rating change closes the prompt like OK does, because fromUser is ignored.
                ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> dismissPrompt());
            }
            builder.setView(rateBarView);
        }

        builder.setTitle(context.getString(R.string.apprater_rate_this_app));
        builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> dismissPrompt());
        // Not now only closes the dialog and stores nothing, so the prompt can appear again on a
        // later qualifying launch.
        builder.setNeutralButton(R.string.apprater_not_now, (dialogInterface, i) -> {
            try {
                dialogInterface.dismiss();
            } catch (Exception ex) {
            }
        });
        builder.setNegativeButton(R.string.apprater_no_thanks, (dialogInterface, i) -> {
            markDismissed();
            try {
                dialogInterface.dismiss();
            } catch (Exception ex) {
            }
        });

        dialog = builder.create();
        if (dialog != null) {
            dialog.show();
        }
    }

    public void maybeShowRatingDialog(boolean forced) {
        // Skip the prompt once it was suppressed, unless forced
        if (forced || !PreferenceUtils.isRatePromptSuppressed(context)) {
            // The count only rises on calls that get past the suppression check.
            long launchCount = PreferenceUtils.getLaunchCount(context) + 1;
            PreferenceUtils.setLaunchCount(context, launchCount);
            long firstLaunchTime = PreferenceUtils.getFirstLaunchTime(context);
            if (firstLaunchTime == 0) {
                firstLaunchTime = System.currentTimeMillis();
                PreferenceUtils.setFirstLaunchTime(context, firstLaunchTime);
            }

            // Wait for at least 7 launches and 3 days since the first launch
            if (launchCount >= 7L) {
                // 259200000 ms is 3 × 24 × 3600 × 1000, which is three days. Once both conditions
                // hold, the prompt shows on every later qualifying call.
                if (System.currentTimeMillis() >= firstLaunchTime + 259200000L) {
                    showRatePrompt();
                }
            }
        }
    }

}
