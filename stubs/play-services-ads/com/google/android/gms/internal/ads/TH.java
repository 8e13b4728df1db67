// Stands in for media3's routed-device wrapper (AudioDeviceInfoApi23) inside the ads SDK (obfuscated there):
// the output device audio is routed to. The app only passes it on; PH.getCapabilitiesInternal does not need
// its content.
package com.google.android.gms.internal.ads;

public final class TH {
}
