package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenbevio.android.fenbevio.MainActivity;
import com.fenbevio.android.fenbevio.R;
import com.google.android.material.textfield.TextInputLayout;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules the route, departure and overview jobs (J2, J4, J5) rest on. */
@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {

    private final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void itemListAdapterFiltersBySubstringOverAllItems() {
        ItemListAdapter adapter = new ItemListAdapter(a, new ArrayList<>(Arrays.asList("Hauptbahnhof", "Nordbahnhof", "Warschauer Str")));
        SuggestionsFilter filter = (SuggestionsFilter) adapter.getFilter();
        String[] typed = {"BAHN", null, "xyz", "r s"};
        List<Object> shown = new ArrayList<>();
        for (String text : typed) {
            filter.publishResults(text, filter.performFiltering(text));
            shown.add(adapter.getCount() + ":" + (adapter.isEmpty() ? "" : adapter.getItem(0)));
        }
        // no text keeps the rows, no match empties them; the next text searches all items again
        assertEquals(Arrays.asList("2:Hauptbahnhof", "2:Hauptbahnhof", "0:", "1:Warschauer Str"), shown);
    }

    @Test
    public void stopListLoaderTakesTwoOrOneDirections() {
        StopListLoader loader = new StopListLoader(a, Charsets.ISO_8859_1, Charsets.UTF_8, 0);
        a.direction = 2;
        // names arrive as UTF-8 bytes read as ISO-8859-1
        loader.onResponse("{\"data\":[[\"Karlsplatz\",\"Sch\u00c3\u00b6nbrunn\"],[\"Hietzing\",\"Karlsplatz\"],\"1\",\"1\"]}");
        assertEquals(Arrays.asList("Karlsplatz", "Sch\u00f6nbrunn", "Hietzing"), a.departureItems);
        assertEquals(Arrays.asList("Hietzing", "Karlsplatz"), a.stationsB);
        assertTrue(a.twoDirections && a.hasFixedTimetable && a.circularRoute && a.preferences.getBoolean("isCircularRoute", false));
        assertEquals(2, a.direction);

        // one direction: the fixed flag is the first entry of the second array, the circular flag the third entry; direction 1
        loader.onResponse("{\"data\":[[\"Karlsplatz\",\"Hietzing\"],[\"0\"],\"1\"]}");
        assertEquals(Arrays.asList("Karlsplatz", "Hietzing"), a.departureItems);
        assertTrue(a.stationsB.isEmpty() && a.circularRoute);
        assertFalse(a.twoDirections || a.hasFixedTimetable || a.preferences.getBoolean("hasFixedTimetable", true));
        assertEquals(1, a.direction);
        assertTrue(a.gpsReady && !a.countryInputPending);

        // a station list that is no list: nothing loaded, and the load counts as failed
        loader.onResponse("{\"data\":[\"Karlsplatz\",[\"Hietzing\"],\"1\",\"0\"]}");
        assertTrue(a.departureItems.isEmpty() && !a.gpsReady && a.countryInputPending);
    }

    @Test
    public void statusUpdaterNotifiesFromTheBeforeMinuteOn() throws Exception {
        ArrayList<String> reply = new ArrayList<>(Arrays.asList("1", "0", "14:40", "5", "15:02", "14:50", "15", "15:12", "15:00", "25", "15:22"));
        Ref.BooleanRef valid = new Ref.BooleanRef();
        Ref.BooleanRef foundTrigger = new Ref.BooleanRef();
        a.alarmActive = true;
        a.notificationMinutes = 5;
        while (LocalTime.now().getSecond() > 57) Thread.sleep(200);
        DateTimeFormatter format = DateTimeFormatter.ofPattern("H:mm");
        String now = LocalTime.now().format(format);
        String later = LocalTime.now().plusMinutes(1).format(format);
        // no time; a later one; its minute; after it (kept by foundTrigger); after it once the field was left (idleFlag)
        String[] before = {"", later, now, later, later};
        List<Boolean> notified = new ArrayList<>();
        for (int i = 0; i < before.length; i++) {
            a.idleFlag = i == 4;
            a.notifiedDeparture = "";
            a.beforeTime = before[i];
            new StatusUpdater(reply, a, valid, foundTrigger, new Ref.BooleanRef(), reply.size(), new Ref.BooleanRef()).run();
            notified.add(a.notifiedDeparture.equals("14:40"));
        }
        assertEquals(Arrays.asList(true, false, true, true, false), notified);
    }

    @Test
    public void listDataUpdaterReadsRecordsOfStrideEntries() {
        a.alarmActive = true;
        a.notificationSetInMode1 = true;
        a.notificationIndex = 1;
        a.notificationMinutes = 4;
        a.stride = 6;
        // two records of six from offset 2, and a partial one that is dropped; five entries of each are kept
        ArrayList<String> reply = new ArrayList<>(Arrays.asList("1", "1", "0", "0", "Hauptbahnhof", "9", "14:40", "-",
                "2", "1", "Nordbahnhof", "3", "14:34", "-", "1", "0"));
        new ListDataUpdater(reply, a, reply.size(), 2).run();
        assertTrue(a.loadCompleted && a.adAllowed);
        assertEquals(Arrays.asList("0", "0", "Hauptbahnhof", "9", "14:40", "2", "1", "Nordbahnhof", "3", "14:34"), a.listViewData);
        assertEquals(Arrays.asList("Hauptbahnhof", "Nordbahnhof"), a.stationItems);
        // record 1 is watched: its 3 minutes are one less than the 4 set, so its label is notified
        assertEquals("14:34", a.notifiedDeparture);
    }

    @Test
    public void focusChangeHandlerHintsAndMinutes() {
        TextInputLayout cityLayout = a.findViewById(R.id.textInputLayoutCity);
        TextInputLayout beforeLayout = a.findViewById(R.id.textInputLayoutBefore);
        FocusChangeHandler city = new FocusChangeHandler(a, a.autoTextViewCity);
        FocusChangeHandler minutes = new FocusChangeHandler(a, a.autoTextViewNotification);
        FocusChangeHandler before = new FocusChangeHandler(a, a.autoTextViewBefore);

        // a field left with text keeps the plain hint; while keepLineState is set only the flags change
        city.onFocusChange(a.autoTextViewCity, true);
        a.autoTextViewCity.setText("Ber");
        city.onFocusChange(a.autoTextViewCity, false);
        a.autoTextViewCity.setText("");
        a.keepLineState = true;
        city.onFocusChange(a.autoTextViewCity, false);
        assertEquals("City", cityLayout.getHint().toString());
        assertTrue(a.notificationPending && !a.dialogShown);
        a.keepLineState = false;

        // the suffix goes on focus; text that is no number is cleared on blur
        a.autoTextViewNotification.setText("15 min");
        minutes.onFocusChange(a.autoTextViewNotification, true);
        assertEquals("15", a.autoTextViewNotification.getText().toString());
        a.autoTextViewNotification.setText("soon");
        minutes.onFocusChange(a.autoTextViewNotification, false);
        assertEquals("", a.autoTextViewNotification.getText().toString());

        before.onFocusChange(a.autoTextViewBefore, true);
        assertEquals(a.beforeHintFilled, beforeLayout.getHint().toString());
        a.idleFlag = false;
        before.onFocusChange(a.autoTextViewBefore, false);
        assertEquals(a.beforeEmptyHint, beforeLayout.getHint().toString());
        assertTrue(a.idleFlag);
    }
}
