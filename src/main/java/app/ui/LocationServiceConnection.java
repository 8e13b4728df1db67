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
    public LocationServiceConnection(MainActivity host) { this.activity = host; }
    @Override public void onServiceConnected(ComponentName name, IBinder service) {
        Intrinsics.checkNotNullParameter(service, "service");
        MainActivity host = activity;
        // This cast expects a LocalBinder, and any other binder type throws ClassCastException.
        // serviceBound becomes true only after the notification strings have been passed on. A
        // disconnect clears both fields.
        host.locationService = ((LocalBinder) service).service;
        LocationUpdatesService locationService = host.locationService;
        if (locationService != null) {
            locationService.setNotificationStrings(host.notificationTitle2, host.shareText, host.openUrl, host.shareDisableText);
        }
        host.serviceBound = true;
    }
    @Override public void onServiceDisconnected(ComponentName name) {
        MainActivity host = activity;
        host.locationService = null;
        host.serviceBound = false;
    }
}
