/*
 * Drives the feedback button of a started MainActivity against a TestServer whose data sits in a
 * temporary folder, and checks both ways out of the rate dialog. The positive button and a long
 * press open the store page through a view intent, while the neutral button opens the message
 * dialog. The server's records.log serves as evidence: its length is taken once the configuration
 * is in, so any later growth comes from the feedback request. The steps must run in this order,
 * because the successful send sets feedbackTime, which then turns the third attempt into a
 * countdown.
 */
package com.fenbevio.android.fenbevio;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J10: the rate dialog leads to the store page or to the feedback dialog, which sends once in six hours. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Gives each run a fresh data directory, so records.log starts without lines from earlier
     * runs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rateOrSendFeedbackOnceInSixHours() throws Exception {
        // try-with-resources closes the server even when an assertion fails, freeing its port for
        // the next test.
        try (TestServer server = TestServer.start(StartedApp.data(tmp.getRoot()))) {
            ActivityController<MainActivity> controller = StartedApp.start(server);
            MainActivity a = controller.get();
            File records = new File(tmp.getRoot(), "records.log");
            // the configuration's reply is in (the server records the key's language before it answers)
            assertTrue(TestServer.idleUntil(() -> a.cityPrompted, 10000));
            // Baseline length of the log; the wait further down only succeeds once something has
            // been appended after it.
            long recorded = records.length();
            View feedback = a.findViewById(R.id.imageButtonFeedback);
            feedback.performClick();
            assertEquals(a.feedbackText, ((TextView) Steps.dialog().findViewById(R.id.FeedbackHintText)).getText());
            // The store is opened as an activity, so it shows up as the next started activity the
            // shadow recorded.
            Steps.click(BUTTON_POSITIVE);
            Intent store = shadowOf(a).getNextStartedActivity();
            assertEquals("com.android.vending", store.getPackage());
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            String page = "https://play.google.com/store/apps/details?id=com.fenbevio.android.fenbevio";
            assertEquals(page, store.getDataString());
            // The long press goes to the same store page without any dialog click in between.
            feedback.performLongClick();
            Intent longPress = shadowOf(a).getNextStartedActivity();
            assertEquals("com.android.vending", longPress.getPackage());
            assertEquals(page, longPress.getDataString());

            // An empty message sends nothing; the next one is sent and recorded.
            feedback.performClick();
            // The neutral button swaps the rate dialog for the message dialog; confirming it while
            // the message is empty must leave feedbackTime at zero, so the six-hour lock never
            // starts.
            Steps.click(BUTTON_NEUTRAL);
            Steps.click(BUTTON_POSITIVE);
            assertEquals(0L, a.feedbackTime);
            feedback.performClick();
            Steps.click(BUTTON_NEUTRAL);
            ((EditText) Steps.dialog().findViewById(R.id.FeedbackMessage)).setText("More trams & buses, please");
            Steps.click(BUTTON_POSITIVE);
            // A nonzero feedbackTime marks the send, and the countdown further down is measured
            // from it.
            assertTrue(a.feedbackTime > 0);
            assertTrue(TestServer.idleUntil(() -> records.length() > recorded, 5000));
            // The server writes the text after the word feedback, and the ampersand must arrive
            // exactly as typed.
            assertTrue(Files.readString(records.toPath()).endsWith(" feedback More trams & buses, please\n"));

            // Within six hours the feedback dialog gives way to the countdown.
            feedback.performClick();
            Steps.click(BUTTON_NEUTRAL);
            assertFalse(Steps.dialog().isShowing());
            // Only moments have passed since the send, so the toast reports the full six hours.
            assertEquals("T minus 6 h", ShadowToast.getTextOfLatestToast());
            controller.destroy();
        }
    }
}
