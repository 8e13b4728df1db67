/*
 * Saves two favourites through the favourites dialog, then restarts the activity against the same
 * server. It checks that the list is read back, that loading one fills the route and turns its
 * notification on, and that loading the other turns it off. Deleting one keeps the other across a
 * further restart. Each favourite takes nine entries of the flat favourites list: name, country,
 * city, line, departure, destination and minutes, followed by two more.
 */
package com.fenbevio.android.fenbevio;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J8: favourites are saved from the route, kept over a restart, loaded with their notification and deleted. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void saveRestartLoadDelete() throws Exception {
        try (TestServer server = TestServer.start()) {
            ActivityController<MainActivity> first = StartedApp.withRoute(server);
            MainActivity a = first.get();
            a.findViewById(R.id.buttonFavourites).performClick();
            // The neutral button opens the save dialog, which suggests the name "line: departure ➤
            // destination".
            Steps.click(BUTTON_NEUTRAL);
            EditText name = Steps.dialog().findViewById(R.id.FavName);
            assertEquals("M10: Hauptbahnhof ➤ Warschauer Str", name.getText().toString());
            assertEquals("Warschauer Str", ((TextView) Steps.dialog().findViewById(R.id.DestinationValue)).getText());
            Steps.click(BUTTON_POSITIVE);

            // Another route with a notification, under the name "Home".
            a.autoTextViewDeparture.setText("Nordbahnhof");
            a.autoTextViewDestination.setText("Eberswalder Str");
            a.autoTextViewNotification.setText("5");
            // Pressing done commits the 5 minutes that this favourite saves.
            a.autoTextViewNotification.onEditorAction(EditorInfo.IME_ACTION_DONE);
            a.findViewById(R.id.buttonFavourites).performClick();
            Steps.click(BUTTON_NEUTRAL);
            ((EditText) Steps.dialog().findViewById(R.id.FavName)).setText("Home");
            Steps.click(BUTTON_POSITIVE);
            List<String> home = Arrays.asList("Home", "Germany", "Berlin", "M10", "Nordbahnhof", "Eberswalder Str", "5", "", "0");
            // The second favourite fills entries 9 to 17, after the nine of the first.
            assertEquals(home, a.favourites.subList(9, 18));

            // After a restart the list is read back; loading the checked "Home" fills the route and polling shows it.
            first.destroy();
            // Started without a route, so anything the dialog fills in comes from the stored
            // favourite.
            ActivityController<MainActivity> second = StartedApp.start(server);
            MainActivity b = second.get();
            assertEquals(a.favourites, b.favourites);
            b.findViewById(R.id.buttonFavourites).performClick();
            // The dialog lists the favourite names in the order they were saved.
            assertEquals("[M10: Hauptbahnhof ➤ Warschauer Str, Home]", Arrays.toString(shadowOf(Steps.dialog()).getItems()));
            shadowOf(Steps.dialog()).clickOnItem(1);
            Steps.click(BUTTON_POSITIVE);
            assertEquals("Nordbahnhof", b.autoTextViewDeparture.getText().toString());
            assertEquals("5 min", b.autoTextViewNotification.getText().toString());
            TextView bell = b.findViewById(R.id.buttonBell);
            assertTrue(b.alarmActive);
            assertEquals("Notify: on", bell.getText().toString());
            TextView arrival = b.findViewById(R.id.textViewArrival0);
            // Polling fills the arrival of the loaded route; the destination must be committed
            // too.
            assertTrue(TestServer.idleUntil(() -> arrival.length() > 0 && b.destinationFilled, 10000));
            assertEquals("Eberswalder Str", b.destination);

            // Loading the first one, saved without minutes, removes the notification.
            b.findViewById(R.id.buttonFavourites).performClick();
            shadowOf(Steps.dialog()).clickOnItem(0);
            Steps.click(BUTTON_POSITIVE);
            assertFalse(b.alarmActive);
            assertEquals("Notify", bell.getText().toString());

            // Deleting the checked first one keeps "Home".
            b.findViewById(R.id.buttonFavourites).performClick();
            shadowOf(Steps.dialog()).clickOnItem(0);
            // The negative button deletes the checked favourite; only the nine entries of "Home"
            // remain.
            Steps.click(BUTTON_NEGATIVE);
            assertEquals(home, b.favourites);
            second.destroy();
            // A third start reads back the same single favourite.
            assertEquals(home, StartedApp.start(server).get().favourites);
        }
    }
}
