/*
 * Starts a route against a TestServer whose data file polls every 2 s, and waits for the first
 * departure row: an HH:MM label, minutes as "N min" and an arrival time. It then waits for a later
 * poll. Finally it rewrites the file so that line M10 no longer exists, and checks that the
 * timetable hides and the no-data text shows.
 */
package com.fenbevio.android.fenbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4: the departures of a route, polled every lastUpdate seconds (2 s here). A failed poll: RequestErrorsTest. */
@RunWith(RobolectricTestRunner.class)
public class DeparturesTest {

    @Test
    public void departuresShowRefreshAndClear() throws Exception {
        Path data = Path.of(StartedApp.data(Files.createTempDirectory("j4").toFile(), "status_poll_s 30", "status_poll_s 2"));
        String text = Files.readString(data);
        try (TestServer server = TestServer.start(data.toString())) {
            MainActivity a = StartedApp.withRoute(server).get();
            TextView label = a.findViewById(R.id.textViewLabel0);
            assertTrue(TestServer.idleUntil(() -> label.length() > 0, 10000));
            assertTrue(label.getText().toString().matches("\\d\\d:\\d\\d"));
            assertTrue(((TextView) a.findViewById(R.id.textViewMinutes0)).getText().toString().matches("\\d+ min"));
            assertTrue(((TextView) a.findViewById(R.id.textViewArrival2)).getText().toString().matches("\\d\\d:\\d\\d"));
            ArrayList<String> shown = a.pendingItems;
            // Compared by identity: a later poll replaces pendingItems with a new list, so a
            // change of reference proves a refresh.
            assertTrue(TestServer.idleUntil(() -> a.pendingItems != shown, 5000));

            // the line is gone from the server's data: its short reply clears the departures
            Files.writeString(data, text.replace("fixed M10", "fixed M11"));
            // Waits up to 5 s for a poll that reads the rewritten file.
            assertTrue(TestServer.idleUntil(() -> label.length() == 0, 5000));
            assertEquals(View.GONE, a.findViewById(R.id.layoutTimetable).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.textViewNoData).getVisibility());
        }
    }
}
