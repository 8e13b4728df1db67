package app.ui;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Ad listener that ignores a failed ad load.
 */
public final class EmptyAdListener extends AdListener {

    /**
     * The error is dropped and nothing reaches super.
     */
    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
    }

}
