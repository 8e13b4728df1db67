// Stands in for com.google.android.gms.ads.LoadAdError, the argument of CallbackAdapter.onEvent. The plain ad
// stand-in never fails to load, so nothing creates one.
package adapters;

public class CallbackEvent {
}
