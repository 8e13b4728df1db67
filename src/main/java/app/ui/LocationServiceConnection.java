/*
 * Handles binding to the location service: on connect it takes the service from the LocalBinder,
 * passes it the activity's four notification strings and sets serviceBound; on disconnect it
 * clears both, so callers see the loss.
 */
package app.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenbevio.android.fenbevio.LocationUpdatesService;
import com.fenbevio.android.fenbevio.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/* Connects the main activity to the location updates service. */
public final class LocationServiceConnection implements ServiceConnection {
    public final MainActivity activity;
    public LocationServiceConnection(MainActivity activity) { this.activity = activity; }
    @Override public void onServiceConnected(ComponentName name, IBinder service) {
        Intrinsics.checkNotNullParameter(service, "service");
        // The binder must be a LocalBinder, or this cast throws ClassCastException.
        activity.locationService = ((LocalBinder) service).service;
        LocationUpdatesService locationService = activity.locationService;
        if (locationService != null) {
            locationService.setNotificationStrings(activity.locationTitle, activity.locationText, activity.openAppText, activity.disableSharingText);
        }
        activity.serviceBound = true;
    }
    @Override public void onServiceDisconnected(ComponentName name) {
        activity.locationService = null;
        activity.serviceBound = false;
    }
}
