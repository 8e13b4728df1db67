// Stands in for the ads SDK's NativeAd implementation (obfuscated in the real SDK): one plain ad with a
// headline. remote.destroy() releases the ad's content.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public class Wb {

    /** The ad's remote side as the code reaches it. */
    public interface Remote {
        void destroy() throws RemoteException;
    }

    public final Remote remote = () -> destroy();
    private String headline;

    public Wb(String headline) {
        this.headline = headline;
    }

    public synchronized String getHeadline() {
        return headline;
    }

    private synchronized void destroy() {
        headline = null;
    }
}
