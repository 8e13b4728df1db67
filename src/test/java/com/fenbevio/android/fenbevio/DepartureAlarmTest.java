/*
 * Runs the bell dialog in both list modes and the hand-over to ServerUpdatesService, against a
 * TestServer whose data file is written for each test. start() times the only trip 30 minutes from
 * the current minute in Europe/Berlin time. It keeps the trip both as minutes since midnight for
 * the data file and as the HH:MM label the app lists. The background test pauses the activity so
 * the service starts, then edits the data file for new departures. It also moves lastActionTime
 * and lastNotifyTime back 61 s so each side may act again. stop() tears down the activity and the
 * server and deletes the temporary folder.
 */
package com.fenbevio.android.fenbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.EditText;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * J6 departure notification and J7 background alarm. The server's M10 has one trip towards Warschauer Str, leaving
 * Hauptbahnhof in about 30 min; the notification is set to the minutes the app shows for it, so it is due at once.
 */
@RunWith(RobolectricTestRunner.class)
public class DepartureAlarmTest {
    private static final String ALARM = ": Time to go to the departure station!";
    private File folder;
    private TestServer server;
    private String label;
    private long tripStart;
    private Application app;
    private ShadowNotificationManager notifications;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Truncating to the minute keeps the label equal to what the server lists. For example, at
        // 14:20 the trip is at 14:50, so tripStart is 890 and label is "14:50".
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Europe/Berlin")).truncatedTo(ChronoUnit.MINUTES);
        ZonedDateTime trip = now.plusMinutes(30);
        tripStart = ChronoUnit.MINUTES.between(now.truncatedTo(ChronoUnit.DAYS), trip);
        label = String.format("%02d:%02d", trip.getHour(), trip.getMinute());
        folder = Files.createTempDirectory("alarm").toFile();
        // Gives the server a 2 s status poll and a single trip towards Warschauer Str at
        // tripStart.
        server = TestServer.start(StartedApp.data(folder, "status_poll_s 30", "status_poll_s 2",
                "Warschauer Str\nevery 00:00 23:59 10", "Warschauer Str\ntimes " + hhmm(tripStart)));
        app = RuntimeEnvironment.getApplication();
        // Without this permission the alarms would not show up in the shadow notification manager.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        controller = StartedApp.withRoute(server);
        activity = controller.get();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        server.close();
        for (File file : folder.listFiles()) file.delete();
        folder.delete();
    }

    /** A trip start in the data file's form, minutes from midnight as HH:MM. */
    private static String hhmm(long minutes) {
        // For example, 890 gives "14:50".
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        // Idles the main looper so that work posted by the button handler runs before the next
        // assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText minutesField() {
        // The minutes dialog's custom view is the field that enterMinutes fills.
        return (EditText) shadowOf(dialog()).getView();
    }

    private void enterMinutes(String minutes) {
        minutesField().setText(minutes);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The minutes the live list shows until the trip leaves. */
    private String liveMinutes() throws Exception {
        assertTrue(TestServer.idleUntil(() -> activity.pendingItems.contains(label), 10000));
        // In pendingItems each label is followed by its minutes, so the entry after the label is
        // the trip's countdown.
        return activity.pendingItems.get(activity.pendingItems.indexOf(label) + 1);
    }

    private String alarmText(int id) {
        Notification posted = notifications.getNotification(id);
        return posted == null ? null : String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void departureNotification() throws Exception {
        activity.autoTextViewDestination.setText("");
        activity.findViewById(R.id.buttonBell).performClick();
        // The bell with no destination only warns; confirming moves the warning on from
        // destination to country, as the next asserts show.
        assertEquals("Please choose the Destination first.", shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.showWarningDestination);
        assertTrue(activity.showWarningCountry);
        activity.autoTextViewDestination.setText("Warschauer Str");

        activity.findViewById(R.id.buttonBell).performClick();
        enterMinutes("99");
        // 99 is cut to 60, both in the dialog field and in the notification field.
        assertEquals("60", minutesField().getText().toString());
        assertEquals("60", activity.autoTextViewNotification.getText().toString());
        // Empty minutes switch the alarm off and clear the field.
        enterMinutes("");
        assertFalse(activity.alarmActive);
        assertEquals("", activity.autoTextViewNotification.getText().toString());
        activity.findViewById(R.id.buttonBell).performClick();
        String minutes = liveMinutes();
        // Setting the alarm to the minutes now shown makes it due at once.
        enterMinutes(minutes);
        assertEquals(minutes + " min", activity.autoTextViewNotification.getText().toString());
        assertTrue(TestServer.idleUntil(() -> alarmText(activity.notificationId) != null, 10000));
        assertEquals(label + ALARM, alarmText(activity.notificationId));
        Notification first = notifications.getNotification(activity.notificationId);
        long firstTime = activity.lastActionTime;
        // After a later poll (lastActionTime changed) the same Notification object is still there,
        // so the departure was not alarmed twice.
        assertTrue(TestServer.idleUntil(() -> activity.lastActionTime != firstTime, 10000));
        assertSame(first, notifications.getNotification(activity.notificationId));

        activity.findViewById(R.id.buttonBell).performClick();
        // Confirming the bell while an alarm is set removes it, along with its notification.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.alarmActive);
        assertNull(notifications.getNotification(activity.notificationId));

        activity.findViewById(R.id.buttonMode).performClick();
        // In the record list the label sits at index 4 and its minutes at index 3 of the first
        // record.
        assertTrue(TestServer.idleUntil(() -> activity.listViewData.size() > 4 && label.equals(activity.listViewData.get(4)), 10000));
        activity.findViewById(R.id.buttonBellMod1).performClick();
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        enterMinutes(activity.listViewData.get(3));
        assertTrue(TestServer.idleUntil(() -> alarmText(activity.notificationId) != null, 10000));
        assertEquals(label + ALARM, alarmText(activity.notificationId));
    }

    @Test
    public void backgroundAlarm() throws Exception {
        activity.findViewById(R.id.buttonBell).performClick();
        enterMinutes(liveMinutes());
        assertTrue(TestServer.idleUntil(() -> label.equals(activity.notifiedDeparture), 10000));
        // Pausing and stopping the activity starts ServerUpdatesService, as the next lines check.
        controller.pause().stop();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ServerUpdatesService.class.getName(), intent.getComponent().getClassName());
        ServiceController<ServerUpdatesService> service = Robolectric.buildService(ServerUpdatesService.class, intent).create().startCommand(0, 1);
        try {
            // The service runs in the foreground under id 4218 with its own text.
            assertEquals(4218, shadowOf(service.get()).getLastForegroundNotificationId());
            assertEquals("Watching your departure in the background.", shadowOf(service.get()).getLastForegroundNotification()
                    .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The departure the activity alarmed is alarmed neither by the service nor by the activity behind it.
            long handedOver = service.get().lastNotifyTime, watched = activity.lastActionTime;
            assertTrue(TestServer.idleUntil(() -> service.get().lastNotifyTime != handedOver && activity.lastActionTime != watched, 15000));
            // The service has taken over the label as its formattedTime, yet posts nothing under
            // 4242.
            assertEquals(label, service.get().formattedTime);
            assertNull(alarmText(4242));

            // A minute later the next departures are one before and one after it: the activity takes the one due without
            // posting, and the service alarms it.
            Path data = folder.toPath().resolve("data.txt");
            // Replaces the single trip with two, one minute before it and one minute after.
            Files.writeString(data, Files.readString(data).replace("times " + hhmm(tripStart),
                    "times " + hhmm(tripStart - 1) + " " + hhmm(tripStart + 1)));
            // Moves the activity's last action a minute back so that it handles the new
            // departures.
            activity.lastActionTime -= 61000;
            assertTrue(TestServer.idleUntil(() -> !activity.notifiedDeparture.isEmpty() && !label.equals(activity.notifiedDeparture), 10000));
            assertNull(alarmText(4242));
            // The same for the service, which then alarms a departure other than the first one.
            service.get().lastNotifyTime -= 61000;
            assertTrue(TestServer.idleUntil(() -> alarmText(4242) != null, 15000));
            assertNotEquals(label + ALARM, alarmText(4242));

            shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
            int warning = activity.notificationMinutes;
            assertTrue(TestServer.idleUntil(() -> alarmText(warning) != null, 10000));
            // In power save mode the service posts this warning instead of polling.
            assertEquals("Sending data is disabled due to Power save mode.", alarmText(warning));

            controller.start();
            // Bringing the activity back starts it and stops the service.
            assertEquals(ServerUpdatesService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            // Back in front, the activity alarms again itself once its last departure is a minute old.
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            activity.lastActionTime -= 61000;
            assertTrue(TestServer.idleUntil(() -> alarmText(activity.notificationId) != null, 10000));
        } finally {
            // Destroying the service in finally stops it even when an assert fails; afterwards
            // running is false.
            service.destroy();
        }
        assertFalse(service.get().running);
    }
}
