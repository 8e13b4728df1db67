/*
 * Starts MainActivity with no server, expects one connection toast and no configuration, then
 * brings a server up on the same port. Advancing the looper clock lets the retry run. That retry
 * fetches key, configuration and countries, then the intro's dialogs follow one another: country,
 * language, city and the line grid. A second activity in the same test shares the preferences, so
 * it reuses the kept key and the chosen language and skips the intro.
 */
package com.fenbevio.android.fenbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J1: start-up with the server down, then back; handshake, configuration, countries and the intro; a later start. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void startsRetriesAndRunsTheIntro() throws Exception {
        // Replacement pairs: status_poll_s from 30 to 7 (read back as lastUpdate), a narrow time
        // window made wide, and the welcome line followed by a second message tagged de.
        String data = StartedApp.data(Files.createTempDirectory("j1").toFile(), "status_poll_s 30", "status_poll_s 7",
                "2025-01-01T00:00 2025-01-01T00:10", "2000-01-01T00:00 2100-01-01T00:00",
                "Welcome to fenbevio!", "Welcome to fenbevio!\nmessage de 2000-01-01T00:00 2100-01-01T00:00 Willkommen!");
        // Started and closed at once, only to get a port where nothing listens yet.
        TestServer down = TestServer.start(data);
        down.close();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("server_url", down.url).commit();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = first.get();
        // Exactly one toast; the later start checks that this count is still 1.
        assertTrue(TestServer.idleUntil(() -> ShadowToast.shownToastCount() == 1, 5000));
        assertEquals("Couldn't connect to server!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.configurationReady);

        try (TestServer server = TestServer.start(down.port, data)) {
            // 5 s later connect() runs again: key, configuration, countries, then the intro's country picker
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
            // The token is "?tok=" followed by the key, which is 32 characters long.
            assertEquals("?tok=" + a.hexKey, a.apiToken);
            assertEquals(32, a.hexKey.length());
            assertEquals(7, a.lastUpdate);
            // Only the default message is shown, because no language has been chosen yet.
            assertEquals(Arrays.asList("Welcome to fenbevio!"), a.messages);
            assertEquals(Arrays.asList("Germany", "Austria"), a.countries);

            AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
            shadowOf(countries).clickOnItem(0);
            AlertDialog languages = (AlertDialog) next(countries);
            // Item 1 is the language that makes the de message come first on the later start.
            shadowOf(languages).clickOnItem(1);
            AlertDialog cities = (AlertDialog) next(languages);
            assertEquals(a.cityPrompt, shadowOf(cities).getTitle());
            assertEquals("[Berlin, Hamburg]", Arrays.toString(shadowOf(cities).getItems()));
            shadowOf(cities).clickOnItem(0);
            // the city prompt's dismissal loads the lines, and the line grid ends the intro
            assertTrue(next(cities).isShowing());
            assertEquals(Arrays.asList("M10", "100"), a.lines);
            // The intro clears showIntro once it ends, so the second activity starts without it.
            assertFalse(prefs.getBoolean("showIntro", true));
            first.destroy();

            // A later start has the kept key validated, then configuration (with the chosen language's message) and countries.
            MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(TestServer.idleUntil(() -> !b.countries.isEmpty(), 10000));
            assertEquals(a.hexKey, b.hexKey);
            assertEquals(Arrays.asList("Willkommen!", "Welcome to fenbevio!"), b.messages);
            // Still one toast: the second start had no connection failure.
            assertEquals(1, ShadowToast.shownToastCount());
        }
    }

    /**
     * Waits until a different dialog is the latest, asserts the one passed in was dismissed, and
     * returns the new one.
     */
    private static Dialog next(Dialog shown) throws InterruptedException {
        assertTrue(TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != shown, 10000));
        assertFalse(shown.isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
