// Stands in for media3's AudioCapabilitiesReceiver inside the ads SDK (obfuscated there). register() registers
// TrackerBroadcastReceiver kind 8 for HDMI audio plug broadcasts and takes the first capabilities from the
// sticky intent; later broadcasts reach onNewAudioCapabilities, which tells the listener about changes. Its
// fields and onNewAudioCapabilities are public here, as the receiver reaches them.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import app.constraints.TrackerBroadcastReceiver;

public final class tc {

    public interface Listener {
        void onAudioCapabilitiesChanged(PH audioCapabilities);
    }

    private final Context context;
    private final Listener listener;
    public MG audioAttributes;
    public TH routedDevice;
    private boolean registered;
    private PH audioCapabilities;

    public tc(Context context, Listener listener, MG audioAttributes, TH routedDevice) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.audioAttributes = audioAttributes;
        this.routedDevice = routedDevice;
    }

    public PH register() {
        if (registered) {
            return audioCapabilities;
        }
        registered = true;
        Intent stickyIntent = context.registerReceiver(new TrackerBroadcastReceiver(this, 8),
                new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        audioCapabilities = PH.getCapabilitiesInternal(context, stickyIntent, audioAttributes, routedDevice);
        return audioCapabilities;
    }

    public void onNewAudioCapabilities(PH newAudioCapabilities) {
        if (registered && !newAudioCapabilities.equals(audioCapabilities)) {
            audioCapabilities = newAudioCapabilities;
            listener.onAudioCapabilitiesChanged(newAudioCapabilities);
        }
    }
}
