// Stands in for com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener.
package nativeads;

import com.google.android.gms.internal.ads.Wb;

public interface NativeAdLoadedListener {

    void onNativeAd(Wb ad);
}
