/*
 * Builds and posts a single notification that sums up a list of newly synced feed items. The
 * constructor keeps the application context. send creates the channel on Android O and later,
 * fills the title, text and count from the list, adds a launch intent when there is one, and posts
 * under a fixed id.
 */
package com.jallavex.app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.jallavex.app.R;
import com.jallavex.app.db.entity.FeedItem;

import java.util.List;

/**
 * Announces the articles a background sync has just inserted: one notification, "N new
 * articles" with the first title, that opens the app.
 */
public class EntrySyncSender {

    /**
     * Creating a channel whose id already exists does not add a second channel, so send can create
     * it on every call.
     */
    private static final String CHANNEL_ID = "new_entries";
    /**
     * A fixed id makes each send replace the previous notification instead of stacking a new one.
     */
    private static final int NOTIFICATION_ID = 1001;

    private final Context context;

    public EntrySyncSender(Context context) {
        // Keeping the application context means the sender does not hold on to the activity or
        // service that built it.
        this.context = context.getApplicationContext();
    }

    /**
     * Never throws: a failure is printed and the sync goes on.
     */
    public void send(List<FeedItem> items) {
        try {
            // An empty or null list posts nothing, which also keeps items.get(0) below from
            // failing.
            if (items == null || items.isEmpty()) {
                return;
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.sync_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The plural form is chosen by the count, so three items give the plural form for 3
            // with 3 filled in.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setContentTitle(context.getResources().getQuantityString(R.plurals.sync_new_articles, items.size(), items.size()))
                    .setContentText(items.get(0).getTitle())
                    .setNumber(items.size())
                    .setAutoCancel(true);
            // Null when the package has no launcher activity; the notification is then posted with
            // no tap action.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across sends
                // and refreshes its intent each time.
                builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            manager.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
