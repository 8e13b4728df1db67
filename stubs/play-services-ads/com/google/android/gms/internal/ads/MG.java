// Stands in for media3's androidx.media3.common.AudioAttributes inside the ads SDK, under the name the app's
// code uses for it. The app only casts to it; PH.c does not need its content.
package com.google.android.gms.internal.ads;

public final class MG {
}
