/*
 * Exercises MainActivity's location receiver by broadcasting fixes into the app and recording the
 * URLs of the requests it queues instead of sending them. Setup turns on continuous updates and
 * motion tracking. After each broadcast the main looper is idled, so the receiver has run before
 * the test asserts. sent() keeps only the location part of each URL. Tests move activity.savedTime
 * backwards to fake elapsed time without waiting.
 */
package app.constraints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.fenbevio.android.fenbevio.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Kind 2, MainActivity's location receiver: the stop, move and slow phases of location sharing (the defaults: stop
 * under 0.5 m/s, slow between 0.5 and 2, move between 2 and 30, fixes under 100 m, slowCountLimit 3) and locate.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerBroadcastReceiverLocationTest {

    private static final String PREFIX = "com.fenbevio.android.fenbevio.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> urls = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void sharing() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The overridden add records each URL and returns the request without calling super, so
        // nothing reaches the network.
        activity.queueServer = new RequestQueue(new NoCache(), request -> null) {
            @Override
            public <T> Request<T> add(Request<T> request) {
                urls.add(request.getUrl());
                return request;
            }
        };
        activity.continuousUpdates.set(true);
        activity.motionTracking = true;
    }

    /** Broadcasts a fix as ServiceHolder does; MainActivity's registered kind-2 receiver takes it. */
    private void fix(double lat, double lon, float speed, float accuracy) {
        Location location = com.fenbevio.android.fenbevio.LocateTest.fix(lat, lon, accuracy, speed);
        // send marks the broadcast with this app's package, so it is delivered within the app.
        send(new Intent(PREFIX + "broadcast").putExtra(PREFIX + "location", location));
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The location parts of the requests sent so far. */
    private List<String> sent() {
        // Cutting each URL at "&lat=" drops the host and any earlier parameters, so assertions
        // compare only lat, lon, acc and dur.
        return urls.stream().filter(u -> u.contains("&lat=")).map(u -> u.substring(u.indexOf("&lat=")))
                .collect(Collectors.toList());
    }

    @Test
    public void aStopIsReportedWithItsLengthWhenMovementResumes() {
        fix(52.5300, 13.3800, 10f, 10f);
        fix(52.5251, 13.3694, 0f, 20f);
        assertEquals(List.of(), sent());
        // Moving savedTime back by 125.5 s yields dur=125, which shows the length is truncated to
        // whole seconds.
        activity.savedTime -= 125_500;   // the stop began 125.5 s ago
        fix(52.5260, 13.3700, 10f, 10f);
        fix(52.5270, 13.3710, 10f, 10f);
        // The report carries the stop fix's position and accuracy of 20, not those of the fixes
        // that resumed movement.
        assertEquals(List.of("&lat=52.525100&lon=13.369400&acc=20&dur=125"), sent());
    }

    @Test
    public void speedBandsAreStrict() {
        fix(52.5300, 13.3800, 10f, 10f);
        // 0.5 is not under 0.5 and not over 0.5, so it counts as neither a stop nor slow; 2
        // likewise falls in neither band.
        fix(52.5200, 13.3600, 0.5f, 10f);   // neither stop nor slow
        fix(52.5200, 13.3600, 2f, 10f);     // neither slow nor move
        assertFalse(activity.stopped);
        assertEquals(0, activity.slowCount);
        fix(52.5251, 13.3694, 0.49f, 10f);  // stop
        // 30 is not under 30, so this fix is not a move and the stop stays unreported.
        fix(52.5260, 13.3700, 30f, 10f);    // not a move
        assertEquals(List.of(), sent());
        fix(52.5260, 13.3700, 29.9f, 10f);
        // dur=0 because savedTime was not shifted; acc=10 comes from the 0.49 m/s stop fix.
        assertEquals(List.of("&lat=52.525100&lon=13.369400&acc=10&dur=0"), sent());
    }

    @Test
    public void aSlowRunIsReportedOnceAtSlowCountLimitAndAStopAfterItAtOnce() {
        // With a limit of 4, the report comes on the fourth slow fix.
        activity.slowCountLimit = 4;
        fix(52.5300, 13.3800, 10f, 10f);
        fix(52.5310, 13.3810, 1f, 15f);    // where slowing began
        fix(52.5320, 13.3820, 1f, 10f);
        fix(52.5330, 13.3830, 1f, 10f);
        assertEquals(List.of(), sent());
        activity.savedTime -= 60_500;
        fix(52.5340, 13.3840, 1f, 10f);    // the fourth slow fix
        fix(52.5350, 13.3850, 1f, 10f);    // still slow: reported already
        // 60.5 s gives dur=60, and the report uses the first slow fix's position and its accuracy
        // of 15.
        assertEquals(List.of("&lat=52.531000&lon=13.381000&acc=15&dur=60"), sent());
        fix(52.5400, 13.3900, 10f, 10f);   // moving again
        fix(52.5410, 13.3910, 0f, 12f);    // the stop after a slow run is reported at once, where it is
        assertEquals(List.of("&lat=52.531000&lon=13.381000&acc=15&dur=60", "&lat=52.541000&lon=13.391000&acc=12&dur=0"),
                sent());
    }

    @Test
    public void accuracyLimitsOfSharingAndLocate() {
        // 100 m is not better than 100, so the fix is ignored and moving stays false.
        fix(52.5300, 13.3800, 10f, 100f);   // sharing needs better than 100 m
        assertFalse(activity.moving);
        fix(52.5300, 13.3800, 10f, 99f);
        assertTrue(activity.moving);

        Locale locale = Locale.getDefault();
        // Under the German locale the default decimal separator is a comma. The expected
        // "52.524900" therefore shows the URL is formatted independently of the default locale,
        // and finally restores the default.
        Locale.setDefault(Locale.GERMANY);
        try {
            activity.continuousUpdates.set(false);
            activity.locateRequested.set(true);
            // 1500 m fails the locate limit, so the request stays pending and nothing is sent.
            fix(52.5249, 13.3690, 0f, 1500f);   // locate needs better than 1500 m
            assertTrue(activity.locateRequested.get());
            assertEquals(List.of(), sent());
            fix(52.5249, 13.3690, 0f, 1499f);
            assertFalse(activity.locateRequested.get());
            // The locate request carries only lat and lon, without acc or dur.
            assertEquals(List.of("&lat=52.524900&lon=13.369000"), sent());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theRemovalSignalWinsOverALocation() {
        activity.sharingLocation = true;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        location.setAccuracy(10f);
        send(new Intent(PREFIX + "broadcast").putExtra(PREFIX + "location", location)
                .putExtra(PREFIX + "remove_updates", true));
        assertFalse(activity.sharingLocation);
        assertFalse(activity.continuousUpdates.get());
        assertFalse(activity.motionTracking);
        // A latitude of 0.0 shows that the location sent in the same intent was not stored.
        assertEquals(0.0, activity.latitude, 0.0);
    }
}
