// Stands in for com.google.android.gms.ads.AdListener (the member the app overrides).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
