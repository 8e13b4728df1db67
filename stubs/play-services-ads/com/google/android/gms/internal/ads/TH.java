// Stands in for media3's routed-device wrapper (AudioDeviceInfoApi23) inside the ads SDK, under the name the
// app's code uses for it: the output device audio is routed to.
package com.google.android.gms.internal.ads;

import android.media.AudioDeviceInfo;

public final class TH {

    public final AudioDeviceInfo audioDeviceInfo;

    public TH(AudioDeviceInfo audioDeviceInfo) {
        this.audioDeviceInfo = audioDeviceInfo;
    }
}
