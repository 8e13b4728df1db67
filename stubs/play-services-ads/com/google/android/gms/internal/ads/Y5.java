// Stands in for an ads SDK class (not identified) that re-checks its state for a reason code (3 = a broadcast);
// TrackerBroadcastReceiver kind 6 calls c(3). Its owner supplies what c(int) does.
package com.google.android.gms.internal.ads;

public abstract class Y5 {

    public abstract void c(int reason);
}
