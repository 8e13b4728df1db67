/*
 * Supplies helpers that other tests reuse (fix, bindableService and gps) and uses them to walk the
 * locate button from the permission request to a filled route. The order matters: the server URL
 * is stored and the service made bindable before the activity is built, and GPS is enabled before
 * the click. Robolectric records the permission request without answering it, so the test grants
 * it and calls onRequestPermissionsResult itself. One simulated fix near a stop is enough for the
 * app to ask the server and fill country, city, line, departure and destination, after which
 * tracking has to wind down.
 */
package com.fenbevio.android.fenbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.Button;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

/** J12: the locate button finds the nearest stop and fills the route with it. */
@RunWith(RobolectricTestRunner.class)
public class LocateTest {

    /** A fix as the GPS provider reports it. */
    public static Location fix(double lat, double lon, float accuracy, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        // The fix is stamped with both the wall clock and elapsed realtime, so it reads as current
        // by either clock.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Lets bindService reach a real LocationUpdatesService, as Android would bind it; returns the service. */
    static LocationUpdatesService bindableService(Application app) {
        // Builds and creates the service through Robolectric, so its onBind returns the binder a
        // client would get.
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class).create().get();
        // Registers that binder for the service's component, so a later bindService from the app
        // receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdatesService.class),
                service.onBind(new Intent(app, LocationUpdatesService.class)));
        return service;
    }

    /** The location manager's shadow, with the GPS provider on. */
    static ShadowLocationManager gps(Application app) {
        ShadowLocationManager locationManager = shadowOf(app.getSystemService(LocationManager.class));
        // Enabling GPS means the app finds the provider on when it asks for updates, and
        // simulateLocation has a provider to report through.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locationManager;
    }

    @Test
    public void locateFillsTheRouteFromTheNearestStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (TestServer server = TestServer.start()) {
            // The activity is expected to reach the test server through server_url, so it is
            // written with a blocking commit before the activity is built.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.url).commit();
            bindableService(app);
            ShadowLocationManager locationManager = gps(app);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A non-empty country list shows the server's first reply has arrived.
            assertTrue(TestServer.idleUntil(() -> !activity.countries.isEmpty(), 10000));

            Button locate = activity.findViewById(R.id.buttonLocate);
            locate.performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // The recorded request gets no answer by itself, so the result is handed to the
            // activity here.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            // The service connects on the main looper; startLocationTracking tries again 200 ms later.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // A registered listener proves the client asked for updates after the 200 ms retry.
            assertFalse(locationManager.getLocationUpdateListeners().isEmpty());
            assertEquals("Locating…", locate.getText().toString());

            // A fix near Hauptbahnhof, Berlin.
            locationManager.simulateLocation(fix(52.5249, 13.3690, 25f, 0f));
            // Waits on the destination field, the one the assertions below expect filled from the
            // stop lookup.
            assertTrue(TestServer.idleUntil(() -> activity.autoTextViewDestination.length() > 0, 10000));
            assertEquals("Germany", activity.autoTextViewCountry.getText().toString());
            assertEquals("Berlin", activity.autoTextViewCity.getText().toString());
            assertEquals("M10", activity.autoTextViewLine.getText().toString());
            assertEquals("Hauptbahnhof", activity.autoTextViewDeparture.getText().toString());
            assertEquals("Warschauer Str", activity.autoTextViewDestination.getText().toString());
            // One fix was enough: the updates and the service stopped, and the button is idle again.
            assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
            assertFalse(activity.serviceBound);
            assertEquals("Locate", locate.getText().toString());
            // isActivated false means the button has left its locating state.
            assertFalse(locate.isActivated());
            activity.finish();
        }
    }
}
