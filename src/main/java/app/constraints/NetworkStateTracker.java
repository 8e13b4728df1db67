/*
 * Turns the platform's connectivity information into an immutable NetworkState value of four
 * flags: connected, validated, metered and not roaming. getState and readNetworkState build a
 * fresh value from ConnectivityManager at each call. startTracking registers the one receiver of
 * this tracker for the connectivity broadcast on the application context, and stopTracking
 * unregisters that same object. So the two calls must come in pairs.
 */
package app.constraints;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import app.logging.Logger;
import app.task.TaskExecutor;

/**
 * Tracks the active network's state through the connectivity broadcast, which its kind-1
 * receiver passes to setState.
 */
public class NetworkStateTracker extends ConstraintTracker {

    public static final String TAG = Logger.tag("NetworkStateTracker");

    /**
     * Looked up once in the constructor and used by each later read of the network state.
     */
    public final ConnectivityManager connectivityManager;

    /**
     * One receiver object for the tracker's whole life, so stopTracking unregisters exactly the
     * instance that startTracking registered.
     */
    public final TrackerBroadcastReceiver receiver = new TrackerBroadcastReceiver(this, 1);

    public NetworkStateTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
        // The cast relies on the platform returning a ConnectivityManager for
        // CONNECTIVITY_SERVICE. appContext is read only after the superclass constructor has run.
        this.connectivityManager = (ConnectivityManager) this.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The initial state: the network state at the time of the call.
     */
    @Override
    public Object getState() {
        return readNetworkState();
    }

    @Override
    public void startTracking() {
        Logger.get().debug(TAG, "Registering broadcast receiver");
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // stopTracking must only follow this call.
        this.appContext.registerReceiver(this.receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void stopTracking() {
        Logger.get().debug(TAG, "Unregistering broadcast receiver");
        this.appContext.unregisterReceiver(this.receiver);
    }

    public NetworkState readNetworkState() {
        // With no active network, info is null, so both connected and notRoaming come out false.
        NetworkInfo info = this.connectivityManager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        // Metered is read from the manager on its own and does not depend on info. With no
        // network, the value is (false, validated, metered, false).
        boolean metered = this.connectivityManager.isActiveNetworkMetered();
        boolean notRoaming = info != null && !info.isRoaming();
        return new NetworkState(connected, isActiveNetworkValidated(), metered, notRoaming);
    }

    private boolean isActiveNetworkValidated() {
        try {
            NetworkCapabilities capabilities =
                    this.connectivityManager.getNetworkCapabilities(this.connectivityManager.getActiveNetwork());
            // Both a missing capabilities object and a missing validated capability count as not
            // validated.
            return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } catch (SecurityException e) {
            // Without access to the network state the network counts as not validated.
            return false;
        }
    }

    /**
     * Compared by value, so setState ignores a broadcast that leaves the network unchanged.
     */
    public static final class NetworkState {
        public final boolean connected;
        public final boolean validated;
        public final boolean metered;
        public final boolean notRoaming;

        public NetworkState(boolean connected, boolean validated, boolean metered, boolean notRoaming) {
            this.connected = connected;
            this.validated = validated;
            this.metered = metered;
            this.notRoaming = notRoaming;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof NetworkState)) return false;
            NetworkState other = (NetworkState) o;
            return connected == other.connected && validated == other.validated
                    && metered == other.metered && notRoaming == other.notRoaming;
        }

        @Override
        public int hashCode() {
            // Each flag adds its own hex digit, so different flag sets never share a hash, which
            // keeps it in step with equals. For example, connected and metered give 0x101, which
            // is 257.
            int result = 0;
            if (connected) result += 0x1;
            if (validated) result += 0x10;
            if (metered) result += 0x100;
            if (notRoaming) result += 0x1000;
            return result;
        }
    }
}
