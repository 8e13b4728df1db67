/*
 * Drives MainActivity under Robolectric against a server process that is stopped once a route is
 * in. It checks the flags and views that failed requests leave behind, and that the app reloads
 * when a server returns on the same port. A second test starts with a validated key in preferences
 * and nothing listening, and checks that start-up stops at validation.
 */
package com.fenbevio.android.fenbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J18: with the server stopped mid-run the error listeners set their flags, and the app recovers when it is back. */
@RunWith(RobolectricTestRunner.class)
public class RequestErrorsTest {

    /**
     * Holds the data copy; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void serverStopsAndComesBack() throws Exception {
        // The data copy sets status_poll_s from 30 to 1; the 10 s waits below count on the poll
        // that follows the shutdown.
        String data = StartedApp.data(folder.getRoot(), "status_poll_s 30", "status_poll_s 1");
        TestServer server = TestServer.start(data);
        ActivityController<MainActivity> controller;
        MainActivity a;
        try {
            controller = StartedApp.withRoute(server);
            a = controller.get();
            // The timetable layout shows only once the departures have arrived; the server is
            // closed in the finally even if this wait fails.
            assertTrue(TestServer.idleUntil(() -> a.findViewById(R.id.layoutTimetable).isShown(), 10000));
        } finally {
            server.close();
        }
        View noData = a.findViewById(R.id.textViewNoData);
        View timetable = a.findViewById(R.id.layoutTimetable);
        TextView firstDeparture = a.findViewById(R.id.textViewLabel0);

        // the timetable image is asked for while the server is down: the request ends, nothing opens
        assertTrue(a.findViewById(R.id.textViewTimetableHeader).performLongClick());
        // The long click only starts the request; the flag is set later, through the main looper,
        // so it is still false here.
        assertFalse(a.timetableRequestFinished);
        assertTrue(TestServer.idleUntil(() -> a.timetableRequestFinished, 5000));
        // The failed request leaves no image, so no TimetableActivity intent was queued.
        assertNull(shadowOf(a).getNextStartedActivity());
        // the departures poll fails: its listener clears the departures and asks for the countries again, which fail too
        assertTrue(TestServer.idleUntil(() -> noData.isShown() && a.loadingFailed, 10000));
        assertFalse(timetable.isShown());
        // An empty first label shows the departures were cleared, not just hidden behind the
        // no-data view.
        assertEquals("", firstDeparture.getText().toString());
        assertFalse(a.gpsReady);
        assertTrue(a.countryInputPending);
        assertFalse(a.isLoadingData);

        // back on the same port: countries, then departures again
        try (TestServer again = TestServer.start(server.port, data)) {
            assertTrue(TestServer.idleUntil(() -> !a.countryInputPending && timetable.isShown()
                    && firstDeparture.length() > 0 && !a.loadingFailed, 10000));
            assertFalse(noData.isShown());
            assertTrue(a.configurationReady);
            // Destroyed while the second server still runs, before try-with-resources closes it.
            controller.destroy();
        }
    }

    @Test
    public void keptKeyCannotBeCheckedWhileServerIsDown() throws Exception {
        // Started and closed at once: this yields a port where nothing listens.
        TestServer server = TestServer.start();
        server.close();
        // commit writes synchronously, so the kept key and its validated flag are in place before
        // the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("hexKey", "0123456789abcdef0123456789abcdef").putBoolean("validated", true).commit();
        ActivityController<MainActivity> controller = StartedApp.start(server);
        MainActivity a = controller.get();
        assertTrue(TestServer.idleUntil(() -> a.validationFailed, 5000));
        assertFalse(a.configurationReady);
        assertTrue(a.countries.isEmpty());
        controller.destroy();
    }
}
