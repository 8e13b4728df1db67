// Stands in for media3's routed-device wrapper (AudioDeviceInfoApi23) inside the ads SDK, under the name the
// app's code uses for it: the output device audio is routed to. The app only casts to it; PH.c does not need
// its content.
package com.google.android.gms.internal.ads;

public final class TH {
}
