/*
 * Types into MainActivity's route fields and checks the suggestions each field offers once its
 * list has loaded. Matching is on any part of a name regardless of case: "RMA" finds Germany and
 * "10" finds both M10 and 100. It also checks that the country hint changes with focus. The
 * notification and before fields check their input when they lose focus or get IME Done.
 */
package com.fenbevio.android.fenbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2: the route typed in: suggestions, hints, IME Done and the notification minutes. */
@RunWith(RobolectricTestRunner.class)
public class RouteTypingTest {

    @Test
    public void typingOffersMatchingItems() throws Exception {
        try (TestServer server = TestServer.start()) {
            MainActivity a = StartedApp.start(server).get();
            TextInputLayout countryLayout = a.findViewById(R.id.textInputLayoutCountry);
            a.autoTextViewCountry.requestFocus();
            // While the field has focus the hint is plain; once focus moves away it gains the
            // hold-to-pick suffix.
            assertEquals("Country", countryLayout.getHint().toString());
            a.autoTextViewCity.requestFocus();
            assertEquals("Country  (hold to pick)", countryLayout.getHint().toString());

            offers(a.autoTextViewCountry, "RMA", "Germany");
            offers(a.autoTextViewCity, "ERL", "Berlin");
            offers(a.autoTextViewLine, "10", "M10", "100");
            offers(a.autoTextViewDeparture, "bahnhof", "Hauptbahnhof", "Nordbahnhof");
            offers(a.autoTextViewDestination, "str", "Eberswalder Str", "Warschauer Str");
            assertTrue(a.destinationFilled);

            a.autoTextViewNotification.requestFocus();
            // 90 is over the limit: on losing focus the field shows 60 with " min", while
            // a.notification keeps only the number.
            a.autoTextViewNotification.setText("90");
            a.autoTextViewBefore.requestFocus();
            assertEquals("60 min", a.autoTextViewNotification.getText().toString());
            assertEquals("60", a.notification);
            // The before field does not turn red while typing; the error colour appears only after
            // IME Done.
            a.autoTextViewBefore.setText("25h");
            int red = Color.rgb(0xD3, 0x2F, 0x2F);
            assertTrue(a.autoTextViewBefore.getCurrentTextColor() != red);
            a.autoTextViewBefore.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals(red, a.autoTextViewBefore.getCurrentTextColor());
        }
    }

    /** Types a few letters once the field's list is in, waits for the suggestions, then types the first in full. */
    private static void offers(AutoCompleteTextView field, String typed, String... expected) throws InterruptedException {
        // Waits for the field's list first; typing into an empty adapter would filter nothing.
        assertTrue(TestServer.idleUntil(() -> !items(field.getAdapter()).isEmpty(), 10000));
        field.requestFocus();
        field.setText(typed);
        // Filtering runs through the looper, so the expected items, in this order, are polled for.
        assertTrue(TestServer.idleUntil(() -> items(field.getAdapter()).equals(Arrays.asList(expected)), 5000));
        // The full first suggestion is what fills the field and lets the next field's list load.
        field.setText(expected[0]);
    }

    /**
     * A null adapter gives an empty list instead of failing, so the wait keeps polling until the
     * adapter is set.
     */
    private static List<Object> items(ListAdapter adapter) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) items.add(adapter.getItem(i));
        return items;
    }
}
