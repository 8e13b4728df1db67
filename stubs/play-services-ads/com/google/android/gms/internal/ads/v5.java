// Stands in for an ads SDK class (not identified) that re-checks its state when one of its broadcasts arrives;
// TrackerBroadcastReceiver kind 5 calls c(). Its owner supplies what c() does.
package com.google.android.gms.internal.ads;

public abstract class v5 {

    public abstract void c();
}
