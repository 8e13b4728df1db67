// Stands in for an R8 lambda group of the ads SDK (obfuscated there). The third argument picks the body; the
// app uses only kind 5, WorkManager's ConstraintTracker.setState notification. The trailing boolean only told
// merged constructors apart.
package com.google.android.gms.internal.ads;

import app.constraints.ConstraintTracker;
import app.listeners.ConstraintListener;

import java.util.List;

public final class Jy implements Runnable {

    private final Object owner;
    private final Object argument;
    private final int kind;

    public Jy(Object owner, Object argument, int kind, boolean unused) {
        this.owner = owner;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void run() {
        switch (kind) {
            case 5:
                // Each listener of the copied list hears the tracker's state as it is when this runs.
                ConstraintTracker tracker = (ConstraintTracker) owner;
                for (Object listener : (List) argument) {
                    ((ConstraintListener) listener).onConstraintChanged(tracker.state);
                }
                return;
            default:
                throw new UnsupportedOperationException("Jy kind " + kind);
        }
    }
}
