/*
 * Drives the dark-mode and swap buttons by long clicks against a TestServer with a started route,
 * and records every request URL that carries "&cmd=". It first checks that dark mode recolours the
 * country field and the feedback dialog text. It then checks the swapped route, and finally that
 * the commands 0, 1 and 2 reached the server, with the reply to 2 shown as a toast.
 */
package com.fenbevio.android.fenbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J14: holding the dark-mode button restyles screen and dialogs, holding swap swaps the route, and pairs of holds send commands. */
@RunWith(RobolectricTestRunner.class)
public class DarkModeSwapCommandsTest {

    @Test
    public void darkModeSwapAndCommands() throws Exception {
        try (TestServer server = TestServer.start()) {
            ActivityController<MainActivity> controller = StartedApp.withRoute(server);
            MainActivity a = controller.get();
            List<String> urls = new ArrayList<>();
            // Only command requests are kept, so the route's regular polls don't count towards the
            // three URLs expected below.
            a.queueServer.addRequestFinishedListener(request -> {
                if (request.getUrl().contains("&cmd=")) urls.add(request.getUrl());
            });
            View dark = a.findViewById(R.id.imageButtonDarkMode);
            View swap = a.findViewById(R.id.imageButtonSwap);
            int darkText = a.getColor(R.color.text_dark_mode);

            dark.performLongClick();
            assertTrue(a.darkMode);
            assertEquals(darkText, a.autoTextViewCountry.getCurrentTextColor());
            a.findViewById(R.id.imageButtonFeedback).performClick();
            assertEquals(darkText, ((TextView) Steps.dialog().findViewById(R.id.FeedbackHintText)).getCurrentTextColor());
            Steps.dialog().dismiss();

            // Dark mode then swap sends "0": the route is swapped.
            swap.performLongClick();
            // Departure and destination have changed places, from Hauptbahnhof ➤ Warschauer Str.
            assertEquals("Warschauer Str", a.autoTextViewDeparture.getText().toString());
            assertEquals("Hauptbahnhof", a.autoTextViewDestination.getText().toString());
            assertTrue(a.destinationFilled);
            // Swap then dark mode sends "1", dark mode twice sends "2", whose reply is shown.
            swap.performLongClick();
            dark.performLongClick();
            dark.performLongClick();
            dark.performLongClick();
            // After the second swap the departure is Hauptbahnhof again.
            assertEquals("Hauptbahnhof", a.departure);
            assertFalse(a.darkMode);
            // The commands go out asynchronously, so the looper is idled for up to 5 s until all
            // three URLs and a toast are there.
            assertTrue(TestServer.idleUntil(() -> urls.size() == 3 && ShadowToast.getTextOfLatestToast() != null, 5000));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Berlin: 2 lines, 8 stations, server time "));
            // Each command URL is the server URL, "api", the token, the route's country and city,
            // and then the command number.
            String prefix = server.url + "api" + a.apiToken + "&ctr=Germany&cty=Berlin&cmd=";
            assertTrue(urls.containsAll(List.of(prefix + "0", prefix + "1", prefix + "2")));
            controller.destroy();
        }
    }
}
