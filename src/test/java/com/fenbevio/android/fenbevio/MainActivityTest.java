/*
 * Starts MainActivity without a test server and checks that its route, notification and before
 * fields are on screen and that its list view and dummy focus view exist.
 */
package com.fenbevio.android.fenbevio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenComesUp() {
        // setup runs create, start and resume, so isShown reflects the screen a user would see.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.autoTextViewCountry.isShown());
        assertTrue(activity.autoTextViewCity.isShown());
        assertTrue(activity.autoTextViewLine.isShown());
        assertTrue(activity.autoTextViewDeparture.isShown());
        assertTrue(activity.autoTextViewDestination.isShown());
        assertTrue(activity.autoTextViewNotification.isShown());
        assertTrue(activity.autoTextViewBefore.isShown());
        assertNotNull(activity.listView);
        assertNotNull(activity.findViewById(R.id.textViewDummyFocus));
    }
}
