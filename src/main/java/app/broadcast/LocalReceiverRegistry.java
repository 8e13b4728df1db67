package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.constraints.TrackerBroadcastReceiver;

import java.util.WeakHashMap;

/**
 * Shares one registration for the screen broadcasts among many receivers: after init, the
 * kind-3 receiver hands each broadcast to the receivers whose filter has its action. All access
 * to receivers is synchronized on this registry, which kind 3 locks too.
 */
public final class LocalReceiverRegistry {

    public final WeakHashMap<BroadcastReceiver, IntentFilter> receivers = new WeakHashMap<>();

    public Context appContext;

    /**
     * Set by init; before it, receivers are registered with the context directly.
     */
    public boolean multiplexing;

    public synchronized void init(Context context) {
        if (multiplexing) {
            return;
        }
        appContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        appContext.registerReceiver(new TrackerBroadcastReceiver(this, 3), filter);
        multiplexing = true;
    }

    public synchronized void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (multiplexing) {
            receivers.put(receiver, filter);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public synchronized void unregister(Context context, BroadcastReceiver receiver) {
        if (multiplexing) {
            receivers.remove(receiver);
        } else {
            context.unregisterReceiver(receiver);
        }
    }
}
