/*
 * Location callback tied to one LocationUpdatesService: each delivered result's last fix updates
 * the service and is sent out as a broadcast, as the onLocationResult comment describes.
 */
package app.ui;

import android.content.Intent;
import android.location.Location;

import com.fenbevio.android.fenbevio.LocationUpdatesService;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public final class ServiceHolder extends LocationCallback {

    public final LocationUpdatesService service;

    public ServiceHolder(LocationUpdatesService service) {
        this.service = service;
    }

    // Each fix is kept as the service's last location and broadcast, within this app only, to
    // MainActivity's location receiver.
    @Override
    public void onLocationResult(LocationResult result) {
        Location location = result.getLastLocation();
        // Results without a last location are ignored and leave lastLocation unchanged.
        if (location == null) {
            return;
        }
        service.lastLocation = location;
        // Receivers must register for this same action string and read the fix from the matching
        // extra key.
        Intent intent = new Intent("com.fenbevio.android.fenbevio.broadcast");
        intent.putExtra("com.fenbevio.android.fenbevio.location", location);
        intent.setPackage(service.getPackageName());
        service.sendBroadcast(intent);
    }
}
