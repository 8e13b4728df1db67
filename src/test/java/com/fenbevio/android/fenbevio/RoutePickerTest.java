/*
 * Walks the long-press pickers of MainActivity's route fields against the default server data.
 * Each long press must open an AlertDialog whose items are checked and clicked, and each click
 * fills a field. Filling a field lets the next list load, which idleUntil waits for before the
 * next picker opens. The line picker is a GridView whose cells are checked by their background
 * resource. The station pickers list both directions, each under a header row, with a blank row
 * between them.
 */
package com.fenbevio.android.fenbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;
import app.ui.GridViewAdapter;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;

/** J3: the route picked from the lists a long press opens. */
@RunWith(RobolectricTestRunner.class)
public class RoutePickerTest {

    @Test
    public void longPressOpensEachList() throws Exception {
        try (TestServer server = TestServer.start()) {
            // StartedApp.start turns the intro off, so no intro dialog comes before the pickers.
            MainActivity a = StartedApp.start(server).get();
            assertTrue(TestServer.idleUntil(() -> !a.countries.isEmpty(), 10000));
            ShadowAlertDialog countries = longPress(a.autoTextViewCountry);
            assertEquals("[Germany, Austria]", Arrays.toString(countries.getItems()));
            // Clicking Germany fills the country field, which is what loads the cities waited for
            // next.
            countries.clickOnItem(0);
            assertTrue(TestServer.idleUntil(() -> !a.cities.isEmpty(), 10000));
            ShadowAlertDialog cities = longPress(a.autoTextViewCity);
            assertEquals("[Berlin, Hamburg]", Arrays.toString(cities.getItems()));
            cities.clickOnItem(0);
            assertTrue(TestServer.idleUntil(() -> !a.lines.isEmpty(), 10000));

            // the line grid: M10 has the type 2 colour, 100 the type 3 colour
            GridView grid = (GridView) longPress(a.autoTextViewLine).getView();
            TextView m10 = (TextView) grid.getAdapter().getView(0, null, grid);
            // Raw resource ids as generated for this build; they change whenever the drawable
            // resources change.
            assertEquals(2131231137, shadowOf(m10.getBackground()).getCreatedFromResId());
            assertEquals(2131231121, shadowOf(grid.getAdapter().getView(1, null, grid).getBackground()).getCreatedFromResId());
            // Position 0 with id 0 is the M10 cell; the click writes its label into the line
            // field.
            grid.performItemClick(m10, 0, 0);
            assertEquals("M10", a.autoTextViewLine.getText().toString());
            // a blank label in a reused cell shows nothing of the cell before
            TextView blank = (TextView) new GridViewAdapter(a, new String[] {""}, new Integer[] {2}, false).getView(0, m10, grid);
            assertTrue(blank.getText().length() == 0 && blank.getBackground() == null);
            assertTrue(TestServer.idleUntil(() -> !a.allStations.isEmpty(), 10000));

            // both directions under their headers; a header or the blank row fills nothing
            ShadowAlertDialog departures = longPress(a.autoTextViewDeparture);
            // Indexes: 0 and 6 are headers, 1 to 4 are direction 1, 5 is the blank row, 7 to 10
            // are direction 2.
            assertEquals("[\u2b50 Direction 1:  Warschauer Str \u2b50, Hauptbahnhof, Nordbahnhof, Eberswalder Str, Warschauer Str,  , "
                    + "\u2b50 Direction 2:  Hauptbahnhof \u2b50, Warschauer Str, Eberswalder Str, Nordbahnhof, Hauptbahnhof]",
                    Arrays.toString(departures.getItems()));
            // A header click is made first, then the blank row at 5, which must leave the field
            // empty.
            departures.clickOnItem(0);
            longPress(a.autoTextViewDeparture).clickOnItem(5);
            assertEquals("", a.autoTextViewDeparture.getText().toString());
            longPress(a.autoTextViewDeparture).clickOnItem(1);
            assertEquals("Hauptbahnhof", a.autoTextViewDeparture.getText().toString());
            // The destination list has the same layout, so 6 is the direction 2 header and 4 is
            // the last station of direction 1.
            longPress(a.autoTextViewDestination).clickOnItem(6);
            assertEquals("", a.autoTextViewDestination.getText().toString());
            longPress(a.autoTextViewDestination).clickOnItem(4);
            assertEquals("Warschauer Str", a.autoTextViewDestination.getText().toString());
            assertTrue(a.destinationFilled);
        }
    }

    /**
     * Casting ShadowDialog.getLatestDialog fails if the long press opened no dialog or one that is
     * not an AlertDialog; the shadow returned gives access to items and clicks.
     */
    private static ShadowAlertDialog longPress(TextView field) {
        assertTrue(field.performLongClick());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog);
    }
}
