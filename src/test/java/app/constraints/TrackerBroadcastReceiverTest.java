/*
 * Drives broadcast receivers under Robolectric. Each test sends intents through the shared
 * Application, idles the main looper so delivery finishes before the asserts, and then checks what
 * the receivers logged or what their owners report. The screen test registers the recorders and
 * ScreenStateMonitor before any broadcast. The network tests keep one lv per test and swap the
 * shadow ConnectivityManager's active network before each CONNECTIVITY_ACTION. The audio test
 * sends its sticky intent before register(), so the initial value comes from that intent.
 */
package app.constraints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import app.broadcast.LocalReceiverRegistry;
import app.broadcast.ScreenStateMonitor;
import app.callback.BroadcastCallback;

import com.google.android.gms.internal.ads.PH;
import com.google.android.gms.internal.ads.Y5;
import com.google.android.gms.internal.ads.lv;
import com.google.android.gms.internal.ads.tc;
import com.google.android.gms.internal.ads.v5;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class TrackerBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by recorder and by the owners in kinds5And6. Each delivery appends one entry, so the
     * final list checks both which receivers fired and in what order. JUnit builds a fresh
     * instance per test, so the list starts empty in each.
     */
    private final List<String> calls = new ArrayList<>();

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Broadcast delivery is queued on the main looper; without this idle the receivers would
        // not yet have run when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each entry is name and action joined by a colon, e.g.
     * "off:android.intent.action.SCREEN_OFF", so one list can tell two receivers apart.
     */
    private BroadcastReceiver recorder(String name) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                calls.add(name + ":" + intent.getAction());
            }
        };
    }

    @Test
    public void kinds3And4FollowTheScreenBroadcasts() {
        LocalReceiverRegistry registry = new LocalReceiverRegistry();
        registry.init(app);
        BroadcastReceiver off = recorder("off");
        BroadcastReceiver present = recorder("present");
        registry.register(app, off, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registry.register(app, present, new IntentFilter(Intent.ACTION_USER_PRESENT));
        ScreenStateMonitor monitor = new ScreenStateMonitor();
        // Registered after the two recorders; its userPresent field is what the asserts below
        // read.
        monitor.register(app);

        send(Intent.ACTION_SCREEN_OFF);
        assertFalse(monitor.userPresent);
        // Once off is unregistered, the second SCREEN_OFF must not reach it, which is why calls
        // ends with a single off entry.
        registry.unregister(app, off);
        send(Intent.ACTION_SCREEN_OFF);
        // SCREEN_ON alone leaves userPresent false; only the USER_PRESENT sent next sets it.
        send(Intent.ACTION_SCREEN_ON);
        assertFalse(monitor.userPresent);
        send(Intent.ACTION_USER_PRESENT);
        assertTrue(monitor.userPresent);
        assertEquals(List.of("off:" + Intent.ACTION_SCREEN_OFF, "present:" + Intent.ACTION_USER_PRESENT), calls);
    }

    @Test
    public void kinds5And6AndDefaultCallTheirOwners() {
        // Kind 5 is expected to call the owner's no-argument c().
        app.registerReceiver(new TrackerBroadcastReceiver(new v5() {
            @Override
            public void c() {
                calls.add("v5");
            }
        }, 5), new IntentFilter("test.FIVE"));
        // Kind 6 is expected to call c with 3, logged as "Y5:3".
        app.registerReceiver(new TrackerBroadcastReceiver(new Y5() {
            @Override
            public void c(int reason) {
                calls.add("Y5:" + reason);
            }
        }, 6), new IntentFilter("test.SIX"));
        // Kind 9 is expected to run the BroadcastCallback lambda.
        app.registerReceiver(new TrackerBroadcastReceiver((BroadcastCallback) () -> calls.add("callback"), 9),
                new IntentFilter("test.NINE"));
        send("test.FIVE");
        send("test.SIX");
        send("test.NINE");
        // Each action reaches only the receiver whose filter matches it, so the three entries come
        // out in send order.
        assertEquals(List.of("v5", "Y5:3", "callback"), calls);
    }

    /**
     * Swaps the active network on the shadow ConnectivityManager, then broadcasts
     * CONNECTIVITY_ACTION; the value returned is whatever getNetworkType holds after that
     * delivery.
     */
    private int networkType(lv observer, NetworkInfo info) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(info);
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        return observer.getNetworkType();
    }

    /**
     * Connected and available, with the state and both flags fixed, so only type and subtype vary
     * across the asserts.
     */
    private static NetworkInfo network(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, true);
    }

    @Test
    public void kind7MapsTheActiveNetworkToItsTypeCode() {
        lv observer = new lv(app);
        // No active network at all is expected to read 1.
        assertEquals(1, networkType(observer, null));
        assertEquals(2, networkType(observer, network(ConnectivityManager.TYPE_WIFI, 0)));
        // A wifi entry that is DISCONNECTED and not connected reads 1, the same as null, so the
        // type alone does not decide the code.
        assertEquals(1, networkType(observer, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false)));
        assertEquals(7, networkType(observer, network(ConnectivityManager.TYPE_ETHERNET, 0)));
        assertEquals(8, networkType(observer, network(ConnectivityManager.TYPE_BLUETOOTH, 0)));
        int mobile = ConnectivityManager.TYPE_MOBILE;
        // For TYPE_MOBILE the subtype picks the code: EDGE gives 3, GSM 6, IWLAN the same 2 as
        // wifi, and NR 9. HSPAP under TYPE_MOBILE_HIPRI gives 4.
        assertEquals(3, networkType(observer, network(mobile, TelephonyManager.NETWORK_TYPE_EDGE)));
        assertEquals(4, networkType(observer, network(ConnectivityManager.TYPE_MOBILE_HIPRI, TelephonyManager.NETWORK_TYPE_HSPAP)));
        assertEquals(6, networkType(observer, network(mobile, TelephonyManager.NETWORK_TYPE_GSM)));
        assertEquals(2, networkType(observer, network(mobile, TelephonyManager.NETWORK_TYPE_IWLAN)));
        assertEquals(9, networkType(observer, network(mobile, TelephonyManager.NETWORK_TYPE_NR)));
    }

    @Test
    public void kind7Api31Tells4gFrom5gNsaThroughTelephony() {
        lv observer = new lv(app);
        int lte = TelephonyManager.NETWORK_TYPE_LTE;
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // An LTE subtype combined with an NR_NSA override in the telephony display info is
        // expected to read 10.
        telephony.setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(
                lte, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA));
        assertEquals(10, networkType(observer, network(ConnectivityManager.TYPE_MOBILE, lte)));
        // Reset to NONE so the NSA override no longer applies when WIMAX is checked; WIMAX is
        // expected to read 5.
        telephony.setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(
                lte, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE));
        assertEquals(5, networkType(observer, network(ConnectivityManager.TYPE_WIMAX, 0)));
    }

    @Test
    public void kind8ReportsNewAudioCapabilities() {
        List<PH> heard = new ArrayList<>();
        // heard::add collects whatever tc reports through its second argument; the last two
        // arguments are left null.
        tc receiver = new tc(app, heard::add, null, null);
        Intent plug = new Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG)
                .putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 1)
                .putExtra(AudioManager.EXTRA_ENCODINGS, new int[] {AudioFormat.ENCODING_AC3})
                .putExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 6);
        // Sticky, so it stays available to a receiver that registers later; that is why it goes
        // out before register().
        app.sendStickyBroadcast(plug);
        assertEquals(6, receiver.register().maxChannelCount); // the initial value, from the sticky intent
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.isEmpty()); // the sticky intent replayed at registration is skipped

        send(AudioManager.ACTION_HDMI_AUDIO_PLUG); // unplugged
        assertEquals(1, heard.size());
        // A plug intent with no extras yields a report of 10 channels, unlike the 6 taken from the
        // sticky intent.
        assertEquals(10, heard.get(0).maxChannelCount);
    }
}
