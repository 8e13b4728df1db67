/*
 * Runs the route screen against a server whose data allows ads and asks for a status poll every
 * second, then edits that data file while the app runs so that the next reply forbids ads. The
 * headline TextView, the first child of adView, shows the load result: it holds Ad while the ad is
 * shown and is emptied when the activity is destroyed. The second test removes the network so that
 * the load fails, and checks that the ad's place stays empty while the timetable still comes up.
 */
package com.fenbevio.android.fenbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.widget.TextView;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J17: the native ad is shown while the server's replies allow ads, hidden when they don't, destroyed with the activity. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void adFollowsTheServer() throws Exception {
        // A one-second status poll lets the edit to the file reach the app well within the wait.
        Path data = Path.of(StartedApp.data(folder.getRoot(), "status_poll_s 30", "status_poll_s 1", "ads 0", "ads 1"));
        try (TestServer server = TestServer.start(data.toString())) {
            ActivityController<MainActivity> controller = StartedApp.withRoute(server);
            MainActivity a = controller.get();
            TextView headline = (TextView) a.adView.getChildAt(0);
            assertTrue(TestServer.idleUntil(() -> a.adView.isShown() && headline.length() > 0, 10000));
            assertEquals("Ad", headline.getText().toString());
            // The background must match the colour the activity resolves for that resource.
            assertEquals(a.getColor(2131099684), ((ColorDrawable) a.adView.getBackground()).getColor());

            // the server stops allowing ads: the next reply hides the ad
            Files.writeString(data, Files.readString(data).replace("ads 1", "ads 0"));
            assertTrue(TestServer.idleUntil(() -> !a.adView.isShown() && !a.adAllowed, 10000));

            controller.destroy();
            // Destroying the activity also clears the headline.
            assertEquals("", headline.getText().toString());
        }
    }

    @Test
    public void failedLoadLeavesTheAppRunning() throws Exception {
        try (TestServer server = TestServer.start(StartedApp.data(folder.getRoot(), "ads 0", "ads 1"))) {
            // With no active network the ad request has nothing to go out on.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            ActivityController<MainActivity> controller = StartedApp.withRoute(server);
            MainActivity a = controller.get();
            // the load fails (EmptyAdListener drops the error): the ad's place stays empty, departures still come in
            assertTrue(TestServer.idleUntil(() -> a.adView.isShown() && a.findViewById(R.id.layoutTimetable).isShown(), 10000));
            assertEquals("", ((TextView) a.adView.getChildAt(0)).getText().toString());
            // The loader is no longer busy after the failure, so nothing is left pending.
            assertFalse(a.adLoader.delegate.isLoading());
            controller.destroy();
        }
    }
}
