// Stands in for com.google.android.gms.ads.AdLoader. Nothing goes over the network: loadAd posts one plain
// native ad (Wb, headline "Ad") to the native-ad listener on the main looper. delegate.h() is isLoading().
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import adapters.CallbackAdapter;
import com.google.android.gms.internal.ads.Wb;
import nativeads.NativeAdLoadedListener;

public class AdLoader {

    /** The loader's remote side as the code reaches it; h() tells whether a load is under way. */
    public interface Delegate {
        boolean h() throws RemoteException;
    }

    public final Delegate delegate = this::isLoading;
    private final NativeAdLoadedListener nativeAdListener;
    // Told when a load fails; the plain ad never does.
    private final CallbackAdapter adListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loading;

    private AdLoader(NativeAdLoadedListener nativeAdListener, CallbackAdapter adListener) {
        this.nativeAdListener = nativeAdListener;
        this.adListener = adListener;
    }

    public synchronized boolean isLoading() {
        return loading;
    }

    public synchronized void loadAd(AdRequest request) {
        loading = true;
        mainHandler.post(() -> {
            synchronized (this) {
                loading = false;
            }
            if (nativeAdListener != null) {
                nativeAdListener.onNativeAd(new Wb("Ad"));
            }
        });
    }

    public static class Builder {

        private NativeAdLoadedListener nativeAdListener;
        private CallbackAdapter adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(CallbackAdapter listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeAdListener, adListener);
        }
    }
}
