// Stands in for com.google.android.gms.ads.AdLoader. Nothing goes over the network: loadAd posts one plain
// native ad (Wb, headline "Ad") to the native-ad listener on the main looper, or, when the device has no connected
// network (as the real loader's network error), a load error to the ad listener. The app asks delegate.isLoading(), the
// remote call behind the real AdLoader.isLoading().
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.internal.ads.Wb;

public class AdLoader {

    /** The loader's remote side as the code reaches it; isLoading() tells whether a load is under way. */
    public interface Delegate {
        boolean isLoading() throws RemoteException;
    }

    public final Delegate delegate = this::isLoading;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    // Told when a load fails.
    private final AdListener adListener;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loading;

    private AdLoader(Context context, NativeAd.OnNativeAdLoadedListener nativeAdListener, AdListener adListener) {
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
                    adListener.onAdFailedToLoad(new LoadAdError());
                }
            } else if (nativeAdListener != null) {
                nativeAdListener.onNativeAdLoaded(new Wb("Ad"));
            }
        });
    }

    public static class Builder {

        private final Context context;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(context, nativeAdListener, adListener);
        }
    }
}
