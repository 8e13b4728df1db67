/*
 * Serves three current messages and checks the message button's count, the newest-first order in
 * the dialog, the deletion of the checked middle item and the list kept in preferences. The server
 * is then started again on the same port with the same data. A new activity must still hold the
 * same two messages, so the deleted one is not delivered again.
 */
package com.fenbevio.android.fenbevio;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J9: the server's messages are listed newest first, each sent once; deleting the checked ones keeps the rest in order. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void messagesShownNewestFirstAndDeleted() throws Exception {
        // A window from 2000 to 2100 keeps these messages current whenever the test runs; the star
        // stands where LanguageTest puts de.
        String now = "2000-01-01T00:00 2100-01-01T00:00 ";
        String messages = "message * " + now + "Welcome!\nmessage * " + now + "Line M10 runs every 10 min.\n"
                + "message * " + now + "Hamburg is new.\n";
        String data = StartedApp.data(tmp.getRoot(), "message * 2025-01-01T00:00 2025-01-01T00:10 Welcome to fenbevio!\n", messages);
        try (TestServer server = TestServer.start(data)) {
            ActivityController<MainActivity> controller = StartedApp.start(server);
            MainActivity a = controller.get();
            assertTrue(TestServer.idleUntil(() -> a.cityPrompted, 10000));
            Button button = a.findViewById(R.id.buttonMessages);
            assertEquals("Messages (3)", button.getText().toString());
            assertTrue(button.isActivated());
            button.performClick();
            assertEquals("[Hamburg is new., Line M10 runs every 10 min., Welcome!]",
                    Arrays.toString(shadowOf(Steps.dialog()).getItems()));

            // Item 1 is the middle message, so the two around it must remain, still newest first.
            shadowOf(Steps.dialog()).clickOnItem(1);
            Steps.click(BUTTON_POSITIVE);
            assertEquals(Arrays.asList("Hamburg is new.", "Welcome!"), a.messages);
            assertEquals("Messages (2)", button.getText().toString());
            assertFalse(button.isActivated());
            // The list is kept in preferences as a JSON array of strings.
            assertEquals("[\"Hamburg is new.\",\"Welcome!\"]", a.preferences.getString("messages", ""));
            controller.destroy();

            // Each message goes once to a key: after the server and the app start again, none comes twice.
            server.close();
            // Reusing the port keeps the server URL stored by the app valid.
            try (TestServer again = TestServer.start(server.port, data)) {
                MainActivity b = StartedApp.start(again).get();
                assertTrue(TestServer.idleUntil(() -> b.cityPrompted, 10000));
                assertEquals(Arrays.asList("Hamburg is new.", "Welcome!"), b.messages);
            }
        }
    }
}
