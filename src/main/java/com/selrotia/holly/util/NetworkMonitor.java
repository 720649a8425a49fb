/*
 * Keeps the static flags connected and wifi matching the active network. init reads the state once
 * and registers a receiver for connectivity broadcasts, each of which reruns update, and destroy
 * unregisters it. The flags are volatile, so readers on other threads see the latest values.
 */
package com.selrotia.holly.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Follows connectivity changes from init until destroy.
 */
public class NetworkMonitor {
    private static final Logger LOG = LoggerFactory.getLogger(NetworkMonitor.class);

    public static volatile boolean connected;
    public static volatile boolean wifi;

    private static Context appContext;

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(context);
        }
    };

    public static void init(Context context) {
        // The application context outlives activities, so the registration is not tied to the
        // caller's lifetime.
        appContext = context.getApplicationContext();
        // Read before registering, so the flags are valid right after init and not only after the
        // first broadcast.
        update(appContext);
        appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void destroy() {
        // The null check makes a destroy without init, or a second destroy, do nothing.
        if (appContext != null) {
            appContext.unregisterReceiver(receiver);
            appContext = null;
        }
    }

    static void update(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network counts as disconnected, and wifi can only be true while connected.
        connected = info != null && info.isConnected();
        wifi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
        LOG.info("network changed. connected = {}, wifi = {}", connected, wifi);
    }
}
