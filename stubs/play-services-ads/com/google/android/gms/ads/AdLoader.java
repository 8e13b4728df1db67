// Stands in for com.google.android.gms.ads.AdLoader. Nothing goes over the network: loadAd posts one plain
// native ad (Wb, headline "Ad") to the native-ad listener on the main looper, or, when the device has no connected
// network (as the real loader's network error), a load error to the ad listener. delegate.h() is isLoading().
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import adapters.CallbackAdapter;
import adapters.CallbackEvent;
import com.google.android.gms.internal.ads.Wb;
import nativeads.NativeAdLoadedListener;

public class AdLoader {

    /** The loader's remote side as the code reaches it; h() tells whether a load is under way. */
    public interface Delegate {
        boolean h() throws RemoteException;
    }

    public final Delegate delegate = this::isLoading;
    private final NativeAdLoadedListener nativeAdListener;
    // Told when a load fails.
    private final CallbackAdapter adListener;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loading;

    private AdLoader(Context context, NativeAdLoadedListener nativeAdListener, CallbackAdapter adListener) {
        this.context = context;
        this.nativeAdListener = nativeAdListener;
        this.adListener = adListener;
    }

    private synchronized boolean isLoading() {
        return loading;
    }

    public synchronized void loadAd(AdRequest request) {
        loading = true;
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        mainHandler.post(() -> {
            synchronized (this) {
                loading = false;
            }
            if (!online) {
                if (adListener != null) {
                    adListener.onEvent(new CallbackEvent());
                }
            } else if (nativeAdListener != null) {
                nativeAdListener.onNativeAd(new Wb("Ad"));
            }
        });
    }

    public static class Builder {

        private final Context context;
        private NativeAdLoadedListener nativeAdListener;
        private CallbackAdapter adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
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
            return new AdLoader(context, nativeAdListener, adListener);
        }
    }
}
