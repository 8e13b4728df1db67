// Stands in for ExoPlayer's NetworkTypeObserver inside the ads SDK, under the name the app's code uses for it.
// It registers TrackerBroadcastReceiver kind 7 for connectivity changes; that receiver works out the network
// type code (0 unknown, 1 offline, 2 wifi, 3 2G, 4 3G, 5 4G, 6 cellular unknown, 7 ethernet, 8 other, 9 5G SA,
// 10 5G NSA) and calls c(..), which tells the listeners (held weakly) when the type changes.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import app.constraints.TrackerBroadcastReceiver;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public final class lv {

    public interface Listener {
        void onNetworkTypeChanged(int networkType);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<WeakReference<Listener>> listeners = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();
    private int networkType;

    @SuppressWarnings("deprecation")
    public lv(Context context) {
        context.registerReceiver(new TrackerBroadcastReceiver(this, 7),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Adds a listener, held weakly; it is told the current type on the main thread. */
    public void addListener(Listener listener) {
        listeners.removeIf(ref -> ref.get() == null);
        listeners.add(new WeakReference<>(listener));
        mainHandler.post(() -> listener.onNetworkTypeChanged(getNetworkType()));
    }

    public int getNetworkType() {
        synchronized (lock) {
            return networkType;
        }
    }

    // updateNetworkType
    public static void c(lv observer, int networkType) {
        synchronized (observer.lock) {
            if (observer.networkType == networkType) {
                return;
            }
            observer.networkType = networkType;
        }
        for (WeakReference<Listener> ref : observer.listeners) {
            Listener listener = ref.get();
            if (listener != null) {
                listener.onNetworkTypeChanged(networkType);
            } else {
                observer.listeners.remove(ref);
            }
        }
    }
}
