// Stands in for com.google.android.gms.ads.AdListener; onEvent is onAdFailedToLoad.
package adapters;

public abstract class CallbackAdapter {

    public void onEvent(CallbackEvent event) {
    }
}
