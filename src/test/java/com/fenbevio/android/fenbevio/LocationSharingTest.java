/*
 * Shares location through a LocationUpdatesService bound the way LocateTest sets it up, feeds it a
 * scripted series of GPS fixes, and reads what the server wrote to records.log to see which stops
 * and slow-downs were reported. Sharing is ended twice: first through the notification's action
 * after the activity stops, then through the dialog that a press of the share button opens while
 * sharing. The locationManager field is shared between feed and the test, so it must be set before
 * the first fix. The server may record the first two reports in either order, so they are compared
 * as a set.
 */
package com.fenbevio.android.fenbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** J13: sharing reports stops and slow-downs to the server, and stops from the notification or the dialog. */
@RunWith(RobolectricTestRunner.class)
public class LocationSharingTest {

    /**
     * Set by the test before feed is first called.
     */
    private ShadowLocationManager locationManager;

    /** One fix a second, as the client asks for them. */
    private void feed(double lat, double lon, float speed) {
        // Advancing the main looper by a second first keeps consecutive fixes one second apart on
        // the looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        locationManager.simulateLocation(LocateTest.fix(lat, lon, 10f, speed));
        // Runs whatever the delivered fix queued, so its effect is complete before the next fix.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> reports(Path records) throws Exception {
        // Before the first report the file may not exist yet, which counts as no reports.
        if (!Files.exists(records)) return List.of();
        // Keeps only location lines and returns the text after " location ", whose 10 characters
        // are skipped; a line ending in " location lat=1" gives "lat=1".
        return Files.readAllLines(records).stream().filter(l -> l.contains(" location "))
                .map(l -> l.substring(l.indexOf(" location ") + 10)).collect(Collectors.toList());
    }

    @Test
    public void sharingReportsStopsAndEndsFromTheNotificationOrTheDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Path data = Files.createTempDirectory("sharing").resolve("data.txt");
        // Works on a copy of the stub data, so the records written beside it stay in the temporary
        // directory.
        Files.copy(Path.of("stubs/server/data.txt"), data);
        Path records = data.resolveSibling("records.log");
        try (TestServer server = TestServer.start(data.toString())) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
            preferences.edit().putString("server_url", server.url).commit();
            LocationUpdatesService service = LocateTest.bindableService(app);
            locationManager = LocateTest.gps(app);
            // Permissions are granted up front, so pressing share leads straight to tracking with
            // no request to answer.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            assertTrue(TestServer.idleUntil(() -> activity.inputReady, 10000));

            Button share = activity.findViewById(R.id.buttonShare);
            share.performClick();
            // The 200 ms idle gives the service connection and its retry time to run, as in
            // LocateTest.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals("Stop sharing", share.getText().toString());
            assertTrue(preferences.getBoolean("requesting_locaction_updates", false));

            feed(52.5300, 13.3800, 10f);   // moving
            feed(52.5251, 13.3694, 0f);    // stopped: kept until movement resumes
            feed(52.5260, 13.3700, 10f);   // moving again: the stop is reported
            feed(52.5270, 13.3710, 1f);    // slow: where slowing began is kept
            feed(52.5280, 13.3720, 1f);
            feed(52.5290, 13.3730, 1f);    // the third slow fix reports it
            feed(52.5300, 13.3740, 10f);   // moving after the slow-down
            // The two expected reports are the stop at 52.5251, 13.3694 and the slow-down that
            // began at 52.5270, 13.3710; both carry dur=0.
            assertTrue(TestServer.idleUntil(() -> {
                try { return reports(records).size() == 2; } catch (Exception e) { return false; }
            }, 10000));
            // Volley's threads may deliver the two in either order.
            assertEquals(Set.of("lat=52.525100 lon=13.369400 acc=10 dur=0", "lat=52.527000 lon=13.371000 acc=10 dur=0"),
                    new HashSet<>(reports(records)));

            // Leaving the app unbinds; as the last client goes, the service turns into a foreground service.
            controller.pause().stop();
            // Calls onUnbind directly, in place of the system's call when the last client leaves.
            service.onUnbind(new Intent(app, LocationUpdatesService.class));
            Notification notification = shadowOf(service).getLastForegroundNotification();
            assertEquals("Thank you for sharing your location!",
                    notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The disable action sits at index 1, the second of the notification's actions.
            assertEquals("Disable sharing", notification.actions[1].title.toString());
            // Its "Disable sharing" action starts the service with started_from_notification.
            Intent disable = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
            service.onStartCommand(disable, 0, 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
            assertFalse(preferences.getBoolean("requesting_locaction_updates", true));
            assertTrue(shadowOf(service).isStoppedBySelf());
            // After the restart, the button must show that sharing ended while the activity was
            // stopped.
            controller.restart().resume();
            assertEquals("Share location", share.getText().toString());

            // Sharing again starts afresh: a stop is reported when movement resumes, with its length; then the dialog's button stops it.
            share.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertFalse(locationManager.getLocationUpdateListeners().isEmpty());
            feed(52.5210, 13.4010, 10f);
            feed(52.5200, 13.4000, 0f);
            // A real one-second sleep between the stop fix and the next one makes this stop's
            // length come out as 1, where the first round reported 0.
            Thread.sleep(1000);
            feed(52.5190, 13.3990, 10f);
            assertTrue(TestServer.idleUntil(() -> {
                try { return reports(records).size() == 3; } catch (Exception e) { return false; }
            }, 10000));
            assertEquals("lat=52.520000 lon=13.400000 acc=10 dur=1", reports(records).get(2));
            share.performClick();
            // Pressing share while sharing opens a dialog instead of stopping at once; its
            // positive button ends sharing.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
            assertFalse(preferences.getBoolean("requesting_locaction_updates", true));
            assertEquals("Share location", share.getText().toString());
            activity.finish();
        }
    }
}
