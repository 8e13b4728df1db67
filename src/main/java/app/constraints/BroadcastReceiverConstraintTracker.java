/*
 * Turns a broadcast receiver into a constraint tracker: startTracking registers one receiver on
 * the application context with the subclass's filter, and stopTracking unregisters it. The
 * receiver is built with kind 0, so each non-null intent it gets is handed to onBroadcastReceived,
 * where a subclass derives its state.
 */
package app.constraints;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.logging.Logger;
import app.task.TaskExecutor;

public abstract class BroadcastReceiverConstraintTracker extends ConstraintTracker {

    public static final String TAG2 = Logger.tag("BrdcstRcvrCnstrntTrckr");

    /**
     * Built once per tracker, so stopTracking unregisters the same instance that startTracking
     * registered.
     */
    public final TrackerBroadcastReceiver receiver = new TrackerBroadcastReceiver(this, 0);

    public BroadcastReceiverConstraintTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
    }

    public abstract IntentFilter getIntentFilter();

    public abstract void onBroadcastReceived(Intent intent);

    @Override
    public final void startTracking() {
        Logger.get().debug(TAG2, this.getClass().getSimpleName() + ": registering receiver");
        this.appContext.registerReceiver(this.receiver, this.getIntentFilter());
    }

    @Override
    public final void stopTracking() {
        Logger.get().debug(TAG2, this.getClass().getSimpleName() + ": unregistering receiver");
        this.appContext.unregisterReceiver(this.receiver);
    }
}
