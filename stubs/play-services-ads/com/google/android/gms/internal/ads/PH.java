// Stands in for media3's AudioCapabilities inside the ads SDK (obfuscated there): the audio encodings the
// output supports and its maximum channel count. getCapabilitiesInternal works them out as media3 does for
// a phone: 16-bit PCM in stereo over Bluetooth, else 16-bit PCM plus the encodings and channel count an
// HDMI plug intent reports.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;

import java.util.Arrays;
import java.util.TreeSet;

public final class PH {

    private static final int DEFAULT_MAX_CHANNEL_COUNT = 10;

    public final int[] supportedEncodings;
    public final int maxChannelCount;

    public PH(int[] supportedEncodings, int maxChannelCount) {
        this.supportedEncodings = supportedEncodings;
        this.maxChannelCount = maxChannelCount;
    }

    /**
     * This stub ignores audioAttributes and routedDevice. Media3 uses them to check for Bluetooth
     * output and to look up the encodings direct playback supports.
     */
    public static PH getCapabilitiesInternal(Context context, Intent intent, MG audioAttributes, TH routedDevice) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (isBluetooth(device.getType())) {
                return new PH(new int[] {AudioFormat.ENCODING_PCM_16BIT}, 2);
            }
        }
        TreeSet<Integer> encodings = new TreeSet<>();
        encodings.add(AudioFormat.ENCODING_PCM_16BIT);
        int maxChannelCount = DEFAULT_MAX_CHANNEL_COUNT;
        if (intent != null && intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 1) {
            int[] plugEncodings = intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS);
            if (plugEncodings != null) {
                for (int encoding : plugEncodings) {
                    encodings.add(encoding);
                }
            }
            maxChannelCount = intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, DEFAULT_MAX_CHANNEL_COUNT);
        }
        return new PH(encodings.stream().mapToInt(Integer::intValue).toArray(), maxChannelCount);
    }

    private static boolean isBluetooth(int type) {
        return type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                || type == AudioDeviceInfo.TYPE_BLE_HEADSET
                || type == AudioDeviceInfo.TYPE_BLE_SPEAKER
                || type == AudioDeviceInfo.TYPE_BLE_BROADCAST;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PH)) {
            return false;
        }
        PH that = (PH) other;
        return maxChannelCount == that.maxChannelCount && Arrays.equals(supportedEncodings, that.supportedEncodings);
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(supportedEncodings) + maxChannelCount;
    }
}
