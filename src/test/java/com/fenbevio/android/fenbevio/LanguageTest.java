/*
 * Starts MainActivity against a server whose data holds an English welcome message and a German
 * one, picks the second entry of the language dialog, and checks that labels switch at once and
 * that a request carrying lng=de reaches the server. A second activity started on the same server
 * must then load de as its language and receive the German message with its configuration, listed
 * before the English one it already had.
 */
package com.fenbevio.android.fenbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J15: the language dialog offers the languages that have strings; a choice changes the texts and tells the server,
 *  whose messages in that language come with the next start's configuration. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void choosingGermanChangesTheTextsAndTellsTheServer() throws Exception {
        // The data gets a German message valid from 2000 to 2100 next to the welcome message,
        // whose window is moved to the same range, so both are current whenever the test runs.
        String data = StartedApp.data(Files.createTempDirectory("j15").toFile(), "2025-01-01T00:00 2025-01-01T00:10",
                "2000-01-01T00:00 2100-01-01T00:00", "Welcome to fenbevio!",
                "Welcome to fenbevio!\nmessage de 2000-01-01T00:00 2100-01-01T00:00 Neu: Linie M10.");
        try (TestServer server = TestServer.start(data)) {
            ActivityController<MainActivity> controller = StartedApp.start(server);
            MainActivity a = controller.get();
            // Waits for the configuration, so that the URLs collected from here on belong to the
            // language choice.
            assertTrue(TestServer.idleUntil(() -> a.configurationReady, 10000));
            List<String> urls = new ArrayList<>();
            // Records the URL of every request the queue finishes, so the test can look for the
            // one carrying the new language.
            a.queueServer.addRequestFinishedListener(request -> urls.add(request.getUrl()));
            Button button = a.findViewById(R.id.buttonLanguage);
            button.performClick();
            // Two languages are offered in this order, so index 1 is German.
            assertEquals("[English, Deutsch]", Arrays.toString(shadowOf(Steps.dialog()).getItems()));
            shadowOf(Steps.dialog()).clickOnItem(1);

            assertEquals("Sprache", button.getText().toString());
            assertEquals("Land  (halten zum Auswählen)", a.autoTextViewCountry.getHint().toString());
            assertEquals("Favoriten", ((Button) a.findViewById(R.id.buttonFavourites)).getText().toString());
            // The expected URL joins the server address, api, the key and the language parameter
            // with no separators.
            assertTrue(TestServer.idleUntil(() -> urls.contains(server.url + "api" + a.apiToken + "&lng=de"), 5000));
            controller.destroy();
            // The choice itself brings no messages; the next start's configuration brings the German one, once.
            MainActivity b = StartedApp.start(server).get();
            assertEquals("de", b.language);
            assertTrue(TestServer.idleUntil(() -> b.cityPrompted, 10000));
            // The German message comes first and the English one is not repeated, which is why the
            // button counts two.
            assertEquals(Arrays.asList("Neu: Linie M10.", "Welcome to fenbevio!"), b.messages);
            assertEquals("Nachrichten (2)", ((Button) b.findViewById(R.id.buttonMessages)).getText().toString());
        }
    }
}
