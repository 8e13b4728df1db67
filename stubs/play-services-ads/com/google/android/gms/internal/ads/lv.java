// Stands in for ExoPlayer's NetworkTypeObserver inside the ads SDK (obfuscated there). It registers
// TrackerBroadcastReceiver kind 7 for connectivity changes; that receiver works out the network type code
// (0 unknown, 1 offline, 2 wifi, 3 2G, 4 3G, 5 4G, 6 cellular unknown, 7 ethernet, 8 other, 9 5G SA, 10 5G NSA)
// and calls updateNetworkType, which keeps it. updateNetworkType is static here, with the observer as its first
// argument.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.constraints.TrackerBroadcastReceiver;

public final class lv {

    private final Object lock = new Object();
    private int networkType;

    @SuppressWarnings("deprecation")
    public lv(Context context) {
        context.registerReceiver(new TrackerBroadcastReceiver(this, 7),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public int getNetworkType() {
        synchronized (lock) {
            return networkType;
        }
    }

    public static void updateNetworkType(lv observer, int networkType) {
        synchronized (observer.lock) {
            observer.networkType = networkType;
        }
    }
}
