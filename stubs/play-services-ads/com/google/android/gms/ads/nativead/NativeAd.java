// Stands in for com.google.android.gms.ads.nativead.NativeAd, for its nested OnNativeAdLoadedListener. The ad
// itself is the ads SDK's NativeAd implementation, Wb, which the listener takes here in place of NativeAd.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.internal.ads.Wb;

public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(Wb ad);
    }
}
