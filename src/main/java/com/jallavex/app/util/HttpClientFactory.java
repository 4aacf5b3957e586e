package com.jallavex.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The network side of the app: the HTTP client of the feed and video syncs, and whether the device
 * is online.
 */
public class HttpClientFactory {

    /**
     * Timeouts are in seconds; followRedirects also lets the client retry a failed connection.
     */
    public static OkHttpClient createClient(boolean followRedirects, int connectTimeoutSeconds, int readTimeoutSeconds) {
        return new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                .followRedirects(followRedirects)
                .followSslRedirects(followRedirects)
                .retryOnConnectionFailure(followRedirects)
                .build();
    }

    /**
     * True when the device is online, so the store page the rate prompt opens can load.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
