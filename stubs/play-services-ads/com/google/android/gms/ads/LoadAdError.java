// Stands in for com.google.android.gms.ads.LoadAdError, the argument of AdListener.onAdFailedToLoad (AdLoader
// creates one when it can't load for want of a network). It carries no code or message here.
package com.google.android.gms.ads;

public class LoadAdError {
}
