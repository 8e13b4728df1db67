/*
 * Sets a five-minute departure notification on the route screen and answers each step by hand: the
 * minutes dialog, the app's explanation dialog, then the notification permission request, which
 * Robolectric records but does not answer. Exact alarms are allowed before the result is
 * delivered, so the grant leads on to the alarm. At the end, notifications are enabled both in
 * memory and in preferences, the bell is fully opaque, and the alarm is both due for update and
 * active.
 */
package com.fenbevio.android.fenbevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** J16: setting a departure notification asks for the notification permission, then checks exact alarms. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @Test
    public void notificationPermissionGranted() throws Exception {
        try (TestServer server = TestServer.start()) {
            ActivityController<MainActivity> controller = StartedApp.withRoute(server);
            MainActivity a = controller.get();
            // Notifications start off, so the bell press has to go through the permission path.
            assertFalse(a.notificationsEnabled);
            a.findViewById(R.id.buttonBell).performClick();
            AlertDialog minutes = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) shadowOf(minutes).getView()).setText("5");
            minutes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Lets the click's follow-up run before the next dialog is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(a.getString(R.string.notification_permission_title), shadowOf(ask).getTitle().toString());
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
            assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            // Both the permission and exact alarms are in place before the callback, so the grant
            // can continue to the alarm.
            ShadowAlarmManager.setCanScheduleExactAlarms(true);
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});

            assertTrue(a.notificationsEnabled);
            assertTrue(a.preferences.getBoolean("notificationsEnabled", false));
            // An alpha of 1 is full opacity, compared with zero tolerance.
            assertEquals(1f, a.findViewById(R.id.buttonBell).getAlpha(), 0f);
            assertTrue(a.alarmNeedsUpdate);
            assertTrue(a.alarmActive);
            controller.destroy();
        }
    }
}
