/*
 * Drives NetworkStateTracker through Robolectric's shadow ConnectivityManager. setNetwork replaces
 * the active NetworkInfo, broadcast sends CONNECTIVITY_ACTION and waits for the background
 * executor, and each listener writes what it heard to the shared heard list as a short string. The
 * tests expect a notification only on a real change, heard by each listener in the order it was
 * added and never on the main thread. They also expect the kind-1 receiver to stay registered
 * until the last known listener is removed.
 */
package app.constraints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import app.executor.DefaultTaskExecutor;
import app.listeners.ConstraintListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateTrackerTest {

    private static final Intent CONNECTIVITY = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    private final DefaultTaskExecutor executor = new DefaultTaskExecutor();
    /**
     * The list is synchronized because listeners add to it from the background executor while the
     * test thread reads it.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    /** Records the state a listener heard (connected, validated, metered, not roaming) and whether on the main thread. */
    private ConstraintListener<Object> listener(String name) {
        return value -> {
            NetworkStateTracker.NetworkState s = (NetworkStateTracker.NetworkState) value;
            // The four booleans are joined with no separator, for example "a:truefalsetruefalse"
            // for connected, not validated, metered and roaming. Every expected string lacks
            // "@main", which asserts that no delivery ran on the main looper.
            heard.add(name + ":" + s.connected + s.validated + s.metered + s.notRoaming
                    + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : ""));
        };
    }

    private void setNetwork(int type, boolean connected, boolean roaming) {
        // The last argument sets isConnected to match the CONNECTED or DISCONNECTED state; subtype
        // 0 and available true are fixed.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        info.setRoaming(roaming);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Sends the connectivity broadcast and waits until the background executor has run everything queued. */
    private void broadcast() throws InterruptedException {
        app.sendBroadcast(CONNECTIVITY);
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind any listener work from this broadcast. If the executor
        // runs tasks in the order they are submitted, the await returns only after those
        // notifications have run.
        executor.backgroundExecutor.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** As WorkManager's addListener: the first listener reads the initial state and starts tracking. */
    private NetworkStateTracker track(ConstraintListener<Object>... listeners) {
        setNetwork(ConnectivityManager.TYPE_WIFI, true, false);
        NetworkStateTracker tracker = new NetworkStateTracker(app, executor);
        Collections.addAll(tracker.listeners, listeners);
        // The state is seeded from a connected wifi network, so the first broadcast, with nothing
        // changed, should produce no entries.
        tracker.state = tracker.getState();
        tracker.startTracking();
        return tracker;
    }

    @Test
    public void eachListenerHearsEachRealChangeOnceOnTheBackgroundExecutor() throws Exception {
        NetworkStateTracker tracker = track(listener("a"), listener("b"));
        assertEquals(List.of(tracker.receiver), shadowOf(app).getReceiversForIntent(CONNECTIVITY));
        assertEquals(1, tracker.receiver.kind);

        // Nothing has changed since the seed, so no entries are expected.
        broadcast(); // network unchanged
        setNetwork(ConnectivityManager.TYPE_WIFI, false, false);
        broadcast();
        // The state is the same disconnected one, so only the first of these two broadcasts adds
        // entries, the "falsefalsefalsetrue" pair.
        broadcast(); // same state again
        // A connected, roaming mobile network is expected as connected, metered, not notRoaming
        // and still not validated.
        setNetwork(ConnectivityManager.TYPE_MOBILE, true, true);
        broadcast();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Adding VALIDATED to the active network changes only the validated flag, which gives the
        // third pair of entries.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        broadcast();
        // Six entries: three real changes, each heard by a and then by b.
        assertEquals(List.of("a:falsefalsefalsetrue", "b:falsefalsefalsetrue", "a:truefalsetruefalse",
                "b:truefalsetruefalse", "a:truetruetruefalse", "b:truetruetruefalse"), heard);
    }

    @Test
    public void removingTheLastListenerStopsTracking() throws Exception {
        ConstraintListener<Object> a = listener("a");
        ConstraintListener<Object> b = listener("b");
        NetworkStateTracker tracker = track(a, b);
        // A new lambda is not equal to a or b, so this removal should leave tracking unchanged.
        tracker.removeListener(listener("unknown"));
        tracker.removeListener(a);
        // b is still registered, so the receiver stays.
        assertEquals(List.of(tracker.receiver), shadowOf(app).getReceiversForIntent(CONNECTIVITY));
        tracker.removeListener(b);
        assertTrue(shadowOf(app).getReceiversForIntent(CONNECTIVITY).isEmpty());
    }
}
