// Stands in for media3's androidx.media3.common.AudioAttributes inside the ads SDK (obfuscated there). The
// app only passes it on; PH.getCapabilitiesInternal does not need its content.
package com.google.android.gms.internal.ads;

public final class MG {
}
