/*
 * Starts MainActivity against a TestServer through StartedApp and plays the permission request and
 * its result as Android would. It checks the dialog shown, the flags the activity clears and the
 * settings screen that each dialog's positive button opens. Each test destroys its controller
 * before the server is closed. The last test calls kind 7 only after destroy.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import com.fenbevio.android.fenbevio.MainActivity;
import com.fenbevio.android.fenbevio.R;
import com.fenbevio.android.fenbevio.StartedApp;
import com.fenbevio.android.fenbevio.TestServer;
import com.google.android.gms.internal.ads.Wb;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The permission results (kinds 3 and 4) when denied, and an ad that arrives after the activity is gone (kind 7). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityCallbacksTest {

    @Test
    public void deniedNotificationsOfferTheNotificationSettings() throws Exception {
        try (TestServer server = TestServer.start()) {
            ActivityController<MainActivity> controller = StartedApp.start(server);
            MainActivity a = controller.get();
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
            // Both values of the rationale flag lead to the same dialog title and settings action;
            // only the message wording differs, "the notification permission" against "the
            // Notification permission".
            for (boolean rationale : new boolean[] {true, false}) {
                shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(
                        Manifest.permission.POST_NOTIFICATIONS, rationale);
                // Set again each round, since the denied path clears it.
                a.notificationsEnabled = true;
                AlertDialog dialog = answer(a, PackageManager.PERMISSION_DENIED);
                assertEquals("Notification Permission", shadowOf(dialog).getTitle().toString());
                assertTrue(shadowOf(dialog).getMessage().toString()
                        .contains(rationale ? "the notification permission" : "the Notification permission"));
                assertFalse(a.notificationsEnabled);
                // The bell button is dimmed to half alpha once notifications are turned off.
                assertEquals(0.5f, a.findViewById(R.id.buttonBell).getAlpha(), 0f);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Idled so that anything the click posted has run before the started activity is
                // read.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals("android.settings.ALL_APPS_NOTIFICATION_SETTINGS",
                        shadowOf(a).getNextStartedActivity().getAction());
            }
            controller.destroy();
        }
    }

    @Test
    public void deniedExactAlarmsOfferTheAlarmSettings() throws Exception {
        try (TestServer server = TestServer.start()) {
            ActivityController<MainActivity> controller = StartedApp.start(server);
            MainActivity a = controller.get();
            // Notifications are granted and exact alarms refused. The result passed below is
            // GRANTED, so the dialog that follows comes from the exact-alarm check.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            ShadowAlarmManager.setCanScheduleExactAlarms(false);
            for (boolean rationale : new boolean[] {true, false}) {
                shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(
                        Manifest.permission.SCHEDULE_EXACT_ALARM, rationale);
                a.notificationsEnabled = true;
                // Starts false and must stay false: refusing exact alarms turns notifications off
                // without asking for an alarm update.
                a.alarmNeedsUpdate = false;
                AlertDialog dialog = answer(a, PackageManager.PERMISSION_GRANTED);
                assertEquals(a.getString(R.string.alarm_permission_title), shadowOf(dialog).getTitle().toString());
                assertFalse(a.notificationsEnabled);
                assertFalse(a.alarmNeedsUpdate);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM",
                        shadowOf(a).getNextStartedActivity().getAction());
            }
            controller.destroy();
        }
    }

    @Test
    public void adArrivingAfterDestroyIsDestroyed() throws Exception {
        try (TestServer server = TestServer.start()) {
            ActivityController<MainActivity> controller = StartedApp.start(server);
            MainActivity a = controller.get();
            // Destroyed before the callback, so the callback runs against a finished activity.
            controller.destroy();
            Wb ad = new Wb("Ad");
            new MainActivityCallbacks(a, 7).onNativeAdLoaded(ad);
            // The object was built with "Ad"; the test expects the call to leave its headline
            // null.
            assertNull(ad.getHeadline());
        }
    }

    /** Asks for the notification permission as the dialog's Ok does, answers as Android would; returns the dialog shown. */
    private static AlertDialog answer(MainActivity a, int result) {
        // The request is recorded on the shadow activity. Only its first permission is checked, so
        // a request for several would still pass as long as notifications come first.
        a.requestAppPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // The request code is passed back unchanged so the activity reaches its own result branch.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
        shadowOf(Looper.getMainLooper()).idle();
        // The cast assumes the latest dialog is an AlertDialog; any other kind would throw
        // ClassCastException here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
