/*
 * Checks the alarm that ServerUpdateHandler posts under notification id 4242, by feeding reply
 * lists straight to the handler against a freshly created ServerUpdatesService. setUp grants the
 * notification permission and marks the service running, with 5 alarm minutes, watched index 1 and
 * records of 6 entries. Each helper first cancels all notifications, so the id only shows what one
 * invoke posted. In both modes a due departure is alarmed once, and again only after
 * lastNotifyTime is moved back a minute; the tests then check what stops a further alarm.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.fenbevio.android.fenbevio.ServerUpdatesService;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The background alarm (id 4242) of ServerUpdateHandler: mode 0 on overview records, mode 1 on the flat live list. */
@RunWith(RobolectricTestRunner.class)
public class ServerUpdateHandlerTest {
    private Application app;
    private NotificationManager manager;
    private ServerUpdatesService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        service = Robolectric.buildService(ServerUpdatesService.class).create().get();
        service.running = true;
        // With 5 set, the tests show that 4 and 5 minutes fire and 6 does not, so the set minute
        // or one before it matches.
        service.notificationValue = 5;
        service.index = 1;
        service.stride = 6;
    }

    /** The alarm's text, or null when the reply posted none. */
    private String alarm(int mode, String... reply) {
        // Clears what an earlier call posted, so a null result means this reply posted nothing.
        manager.cancelAll();
        new ServerUpdateHandler(service, mode).invoke(new ArrayList<>(List.of(reply)));
        Notification posted = shadowOf(manager).getNotification(4242);
        return posted == null ? null : posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** A live list whose second departure, "10:05", is due in the given minutes. */
    private String flat(String minutes) {
        // In the flat list the watched label "10:05" sits at index 5, and its minutes follow it at
        // index 6.
        return alarm(1, "1", "0", "10:00", "9", "10:20", "10:05", minutes, "10:25", "-", "-", "-");
    }

    /** Overview records of six: station 0 has a vehicle in 5 min, station 1 (the watched INDEX) "10:05" in the given minutes. */
    private String records(String minutes) {
        // From offset 2, record 0 is "0","0","A","5","10:00","-" and record 1 holds "B", its
        // minutes and "10:05". Index 1 picks the second record.
        return alarm(0, "1", "0", "0", "0", "A", "5", "10:00", "-", "2", "0", "B", minutes, "10:05", "-");
    }

    @Test
    public void flatModeMatchesTheMinuteOrOneBeforeOnce() {
        assertEquals(null, flat("6"));
        assertEquals("10:05: Time to go to the departure station!", flat("4"));
        assertEquals(null, flat("5"));
        // Moving the last alarm 61 s into the past lets the same departure alarm again; without it
        // the third call showed nothing.
        service.lastNotifyTime -= 61000;
        assertEquals("10:05: Time to go to the departure station!", flat("5"));
        service.formattedTime = "";
        service.running = false;
        // Once running is false nothing is posted, even with formattedTime cleared.
        assertEquals(null, flat("5"));
    }

    @Test
    public void recordModeWatchesItsIndexOnce() {
        assertEquals(null, records("6"));
        assertEquals("10:05: Time to go to the departure station!", records("4"));
        assertEquals(null, records("5"));
        service.lastNotifyTime -= 61000;
        assertTrue(records("5") != null);
        service.formattedTime = "";
        shadowOf(app).denyPermissions("android.permission.POST_NOTIFICATIONS");
        // With the permission denied no alarm appears, yet formattedTime still takes the matched
        // label, as the next line shows.
        assertEquals(null, records("5"));
        assertEquals("10:05", service.formattedTime);
    }
}
