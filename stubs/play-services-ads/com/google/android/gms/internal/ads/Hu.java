// Stands in for ExoPlayer's NetworkTypeObserver.Api31.DisplayInfoCallback inside the ads SDK (obfuscated there):
// tells 5G NSA (10) from 4G (5) by the display info's override network type.
package com.google.android.gms.internal.ads;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

public final class Hu extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {

    private final lv observer;

    public Hu(lv observer) {
        this.observer = observer;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onDisplayInfoChanged(TelephonyDisplayInfo displayInfo) {
        int overrideNetworkType = displayInfo.getOverrideNetworkType();
        boolean is5gNsa = overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                || overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE
                || overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED;
        lv.updateNetworkType(observer, is5gNsa ? 10 : 5);
    }
}
