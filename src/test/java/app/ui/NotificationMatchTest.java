/*
 * Feeds StatusUpdater and ListDataUpdater hand-built result lists and checks whether each run
 * posts the departure notification, clearing the NotificationManager before every run. setUp arms
 * the alarm with a five-minute target. The tests then show which minute values match that target,
 * how the maximum limits the live list, and how a recent notification suppresses a repeat until
 * lastActionTime is moved back more than 60 s.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import com.fenbevio.android.fenbevio.MainActivity;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Ref;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When the live list (StatusUpdater mode 1) and the overview (ListDataUpdater) post the departure notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationMatchTest {
    private MainActivity activity;
    private NotificationManager manager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted first, so a missing notification comes from the matching rules rather than a
        // denied permission.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.alarmActive = true;
        activity.notificationMinutes = 5;
    }

    private boolean posted(Runnable update) {
        // Cleared first so that a notification from an earlier run cannot count for this one.
        manager.cancelAll();
        update.run();
        return shadowOf(manager).getNotification(activity.notificationId) != null;
    }

    /** A live list whose departure "10:00" is due in the given minutes. */
    private boolean status(String minutes) {
        // The minutes go right after "10:00", and the list's size is passed in as well.
        ArrayList<String> result = new ArrayList<>(List.of("1", "0", "10:00", minutes, "10:20", "-", "-", "-", "-", "-", "-"));
        return posted(new StatusUpdater(result, activity, new Ref.BooleanRef(), new Ref.BooleanRef(), new Ref.BooleanRef(),
                result.size(), new Ref.BooleanRef()));
    }

    /** An overview whose station 0 has a vehicle in 5 min and station 1 ("10:05") one in the given minutes. */
    private boolean overview(String minutes) {
        ArrayList<String> result = new ArrayList<>(List.of("1", "0", "0", "0", "A", "5", "10:00", "2", "0", "B", minutes, "10:05"));
        return posted(new ListDataUpdater(result, activity, result.size(), 2));
    }

    @Test
    public void liveListMatchesOneMinuteEitherSideUpToTheMaximum() {
        for (String minutes : new String[] {"3", "4", "5", "6", "7", "-"}) {
            activity.notifiedDeparture = "";
            // With the target at 5, the values 4, 5 and 6 post and record "10:00" as
            // notifiedDeparture. The values 3 and 7 and the "-" placeholder post nothing and leave
            // it empty.
            assertEquals(minutes, minutes.matches("[456]"), status(minutes));
            assertEquals(minutes.matches("[456]") ? "10:00" : "", activity.notifiedDeparture);
        }
        activity.notifiedDeparture = "";
        // A maximum of 5 blocks the 6 that matched above.
        activity.maxNotificationMinutes = 5;
        assertFalse(status("6"));
    }

    @Test
    public void liveListNotifiesADepartureOnceUntilForgottenAfter60s() {
        assertTrue(status("5"));
        long notified = activity.lastActionTime;
        // 4 is in range, but the same departure was just notified, so nothing posts.
        assertFalse(status("4"));
        assertTrue(activity.lastActionTime >= notified);
        // Moving lastActionTime back 61 s makes the last notification old enough for the departure
        // to post again.
        activity.lastActionTime -= 61000;
        assertTrue(status("4"));
    }

    @Test
    public void overviewMatchesTheChosenStationAtTheMinuteOrOneBefore() {
        // Watches station index 1, B, whose vehicle comes at "10:05". Station 0's 5 minutes must
        // not trigger it, which the first assert checks.
        activity.notificationSetInMode1 = true;
        activity.notificationIndex = 1;
        // With the target at 5, only 4 posts among 6, 3 and 4. The 5 right after is suppressed as
        // a repeat until 61 s are taken off lastActionTime.
        assertFalse(overview("6"));
        assertFalse(overview("3"));
        assertTrue(overview("4"));
        assertEquals("10:05", activity.alarmLabel);
        assertFalse(overview("5"));
        activity.lastActionTime -= 61000;
        assertTrue(overview("5"));
    }
}
