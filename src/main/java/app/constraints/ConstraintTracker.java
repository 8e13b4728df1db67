/*
 * Holds a tracked value behind a lock and hands each real change to a snapshot of the listeners.
 * Subclasses supply startTracking, stopTracking and getState. setState publishes only values that
 * differ from the current one, and removing the last listener stops tracking while the lock is
 * held.
 */
package app.constraints;

import android.content.Context;

import app.executor.DefaultTaskExecutor;
import app.listeners.ConstraintListener;
import app.logging.Logger;
import app.task.TaskExecutor;

import com.google.android.gms.internal.ads.Jy;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public abstract class ConstraintTracker {

    public static final String TAG = Logger.tag("ConstraintTracker");
    public final Object lock = new Object();
    public final Context appContext;
    public final TaskExecutor taskExecutor;
    public final LinkedHashSet listeners = new LinkedHashSet();
    public Object state;

    public ConstraintTracker(Context context, TaskExecutor taskExecutor) {
        // Only the application context is kept, not the context that was passed in.
        this.appContext = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }

    public abstract void startTracking();

    public abstract void stopTracking();

    public abstract Object getState();

    public final void setState(Object newState) {
        synchronized (this.lock){
            Object currentState = this.state;
            // Equal values are dropped: the same reference returns here, including two nulls. A
            // non-null state compared with null fails equals, so clearing the state to null does
            // notify.
            if (currentState == newState) return;
            if (currentState != null && currentState.equals(newState)) return;
            // The listener set is copied under the lock, so listeners added or removed after this
            // point do not change who receives this update.
            this.state = newState;
            // listeners are notified on the background executor
            ArrayList list = new ArrayList(this.listeners);
            ((DefaultTaskExecutor)this.taskExecutor).backgroundExecutor.execute(new Jy(this, list, 5, false));
        }
    }

    public final void removeListener(ConstraintListener listener) {
        synchronized (this.lock){
            // stopTracking runs only when this call removed a listener and left the set empty;
            // removing an unknown listener does nothing.
            if (this.listeners.remove(listener) && this.listeners.isEmpty()) {
                this.stopTracking();
            }
        }
    }
}
