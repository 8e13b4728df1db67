package app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.constraints.TrackerBroadcastReceiver;

/* Whether the screen is on and unlocked, kept up to date by a kind-4 receiver. */
public final class ScreenStateMonitor {

    /**
     * Set by USER_PRESENT and cleared by SCREEN_OFF.
     */
    public boolean userPresent = true;

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.getApplicationContext().registerReceiver(new TrackerBroadcastReceiver(this, 4), filter);
    }
}
