package app.constraints;

import android.content.Context;

import app.concurrent.SerialExecutor;
import app.executor.DefaultTaskExecutor;
import app.listeners.ConstraintListener;
import app.logging.Logger;
import app.task.TaskExecutor;

import com.google.android.gms.internal.ads.Jy;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public abstract class ConstraintTracker {

    public static final String TAG;
    static {
        TAG = Logger.tag("ConstraintTracker");
    }
    public final Object lock;
    public final Context appContext;
    public final TaskExecutor taskExecutor;
    public final LinkedHashSet listeners;
    public Object state;
    
    {
        this.lock = new Object();
        this.listeners = new LinkedHashSet();
    }

    public ConstraintTracker(Context context, TaskExecutor taskExecutor) {
        // The application context is kept, so the tracker never holds the context passed in.
        this.appContext = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }

    public abstract void startTracking();

    public abstract void stopTracking();

    public abstract Object getState();

    public final void setState(Object o) {
        synchronized (this.lock){
            Object o2 = this.state;
            // The same reference or an equal value is a no-op, so listeners hear only real
            // changes.
            if (o2 == o) return;
            if (o2 != null && o2.equals(o)) return;
            this.state = o;
            // listeners are notified on the background executor
            ArrayList list = new ArrayList(this.listeners);
            ((SerialExecutor)((DefaultTaskExecutor)this.taskExecutor).backgroundExecutor).execute(new Jy(this, list, 5, false));
            return;
        }
    }

    public final void removeListener(ConstraintListener listener) {
        synchronized (this.lock){
            // Tracking stops only when this removal empties the set; removing an unknown listener
            // does nothing.
            if (this.listeners.remove(listener) && this.listeners.isEmpty()) {this.stopTracking();return;}
            return;
        }
    }
}
