// Stands in for the ads SDK's NativeAd implementation, under the name the app's code uses for it: one plain
// ad with a headline. a.w() is destroy(), which releases the ad's content.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public class Wb {

    /** The ad's remote side as the code reaches it; w() destroys the ad. */
    public interface Remote {
        void w() throws RemoteException;
    }

    public final Remote a = () -> destroy();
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
