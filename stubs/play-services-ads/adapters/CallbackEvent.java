// Stands in for com.google.android.gms.ads.LoadAdError, the argument of CallbackAdapter.onEvent (AdLoader creates
// one when it can't load for want of a network).
package adapters;

public class CallbackEvent {
}
