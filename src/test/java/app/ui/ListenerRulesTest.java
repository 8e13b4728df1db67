/*
 * Calls the favourites, feedback and image-reply listeners directly against a MainActivity built
 * by Robolectric, with no dialog behind them, and then reads the activity's public fields, toasts
 * and started intents. Each test builds its own activity. Favourites form one flat list of nine
 * strings per entry, in the order rows builds them, so list equality checks both contents and
 * position.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import com.fenbevio.android.fenbevio.MainActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourite rows and messages (FavouritesDialogListener), the feedback limit (DialogClickListener 6), the image reply (MainActivityCallbacks). */
@RunWith(RobolectricTestRunner.class)
public class ListenerRulesTest {

    /** MainActivity with no server to talk to. */
    private static MainActivity activity() {
        // Written before buildActivity, so the activity sees this URL from its first lifecycle
        // call.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", "http://127.0.0.1:1/").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Takes name and line pairs. For example, rows("A", "M10") gives A, Germany, Berlin, M10,
     * Hauptbahnhof, Warschauer Str, 5, an empty before time and "0" for the lock flag. An odd
     * count throws ArrayIndexOutOfBoundsException on the last name.
     */
    private static List<String> rows(String... namesAndLines) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < namesAndLines.length; i += 2) {
            rows.addAll(Arrays.asList(namesAndLines[i], "Germany", "Berlin", namesAndLines[i + 1], "Hauptbahnhof", "Warschauer Str", "5", "", "0"));
        }
        return rows;
    }

    @Test
    public void saveAppendsNineSlotsOrSavesOverTheNamedRow() {
        MainActivity a = activity();
        a.favourites.addAll(rows("A", "M10", "B", "U2"));
        a.country = "Germany";
        a.city = "Berlin";
        a.line = "100";
        a.departure = "Hauptbahnhof";
        a.destination = "Warschauer Str";
        a.notification = "5";
        // Three saves. "C" is not among the existing names, so it is appended; "B" is, so its nine
        // slots are overwritten in place; an empty name changes nothing. before and lockEnabled
        // are set only after the first save, so C keeps "" and "0" while B gets "8:15" and "1".
        for (String name : new String[] {"C", "B", ""}) {
            EditText field = new EditText(a);
            field.setText(name);
            new FavouritesDialogListener(field, new String[] {"A", "B"}, a).onClick(null, 0);
            a.before = "8:15";
            a.lockEnabled = true;
        }
        List<String> expected = rows("A", "M10");
        expected.addAll(Arrays.asList("B", "Germany", "Berlin", "100", "Hauptbahnhof", "Warschauer Str", "5", "8:15", "1"));
        expected.addAll(rows("C", "100"));
        assertEquals(expected, a.favourites);
    }

    @Test
    public void deletingKeepsTheUncheckedInOrder() {
        MainActivity a = activity();
        List<String> rows = rows("A", "M10", "B", "U2", "C", "100");
        a.favourites.addAll(rows);
        // With every box unchecked nothing is deleted; with the first and third checked, only B's
        // nine slots remain.
        new FavouritesDialogListener(new boolean[3], a, rows.toArray(new String[0])).onClick(null, 0);
        assertEquals(rows, a.favourites);
        new FavouritesDialogListener(new boolean[] {true, false, true}, a, rows.toArray(new String[0])).onClick(null, 0);
        assertEquals(rows("B", "U2"), a.favourites);

        String[] messages = {"5", "4", "3", "2", "1"};
        a.messages.addAll(Arrays.asList(messages));
        // Checked messages are removed, here "4" and "2", and the rest keep their order.
        new FavouritesDialogListener(messages, new boolean[] {false, true, false, true, false}, a).onClick(null, 0);
        assertEquals(Arrays.asList("5", "3", "1"), a.messages);
        new FavouritesDialogListener(new String[] {"5", "3", "1"}, new boolean[] {true, true, true}, a).onClick(null, 0);
        assertEquals(0, a.messages.size());
    }

    /**
     * Backdates feedbackTime by millis, taps the listener and returns the newest toast text; if no
     * toast is shown, the text of the previous one comes back.
     */
    private static String feedbackSentAgo(MainActivity a, long millis) {
        a.preferences.edit().putLong("feedbackTime", System.currentTimeMillis() - millis).commit();
        new DialogClickListener(a, 6).onClick(null, 0);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void feedbackWaitsSixHoursAndCountsDown() {
        MainActivity a = activity();
        long hour = 3600000L;
        // The wait is six hours: 40 minutes left reads "1 h", 20 minutes left reads "20 min", and
        // 25 seconds left reads "25 sec".
        assertEquals("T minus 1 h", feedbackSentAgo(a, 6 * hour - 40 * 60000L));
        assertEquals("T minus 20 min", feedbackSentAgo(a, 6 * hour - 20 * 60000L));
        assertEquals("T minus 25 sec", feedbackSentAgo(a, 6 * hour - 25000L));
        int toasts = ShadowToast.shownToastCount();
        Dialog before = ShadowDialog.getLatestDialog();
        // One second past six hours, the listener opens a new dialog instead of toasting, so the
        // toast count stays the same.
        feedbackSentAgo(a, 6 * hour + 1000L);
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void imageReplyBecomesBytesAndEndsTheRequest() {
        MainActivity a = activity();
        a.darkMode = true;
        a.timetableRequestFinished = false;
        // Each number becomes one byte, wrapping as a byte cast does: 137 gives -119, 200 gives
        // -56 and 255 gives -1. The string "80" is accepted as 80.
        new MainActivityCallbacks(a, 8).onResponse("{\"data\":[137,\"80\",200,255,-1,0,127,-128]}");
        assertTrue(a.timetableRequestFinished);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertArrayEquals(new byte[] {-119, 80, -56, -1, -1, 0, 127, -128}, intent.getByteArrayExtra("com.fenbevio.android.fenbevio.imageData"));
        assertTrue(intent.getBooleanExtra("com.fenbevio.android.fenbevio.darkState", false));

        // An empty array or a fractional value starts no activity, but the request is still marked
        // finished.
        for (String reply : new String[] {"{\"data\":[]}", "{\"data\":[137,1.5]}"}) {
            a.timetableRequestFinished = false;
            new MainActivityCallbacks(a, 8).onResponse(reply);
            assertTrue(a.timetableRequestFinished);
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        a.timetableRequestFinished = false;
        // An error response with a null argument also ends the request.
        new MainActivityCallbacks(a, 8).onErrorResponse(null);
        assertTrue(a.timetableRequestFinished);
    }
}
