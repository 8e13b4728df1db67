// Stands in for ExoPlayer's Util.SDK_INT inside the ads SDK, under the name the app's code uses for it.
package com.google.android.gms.internal.ads;

import android.os.Build;

public final class Lx {

    public static final int a = Build.VERSION.SDK_INT;

    private Lx() {
    }
}
