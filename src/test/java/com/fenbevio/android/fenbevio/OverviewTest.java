/*
 * Switches the route screen into the line overview and checks each of its four rows against the
 * activity's own data. stationsA gives the names, and listViewData holds five values per row: the
 * first is the state and the fourth is the minutes. A row click must set indexMod1 and bring a new
 * adapter from the next refresh. A second press of the mode button then returns to the departures
 * layout.
 */
package com.fenbevio.android.fenbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: the line overview (display mode 1): rows, a row click, the refresh, and back to the departures. */
@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

    @Test
    public void overviewShowsTheLine() throws Exception {
        // Polling every 2 s lets a refresh after the row click arrive within the 5 s wait.
        String data = StartedApp.data(Files.createTempDirectory("j5").toFile(), "status_poll_s 30", "status_poll_s 2");
        try (TestServer server = TestServer.start(data)) {
            MainActivity a = StartedApp.withRoute(server).get();
            View mode = a.findViewById(R.id.buttonMode);
            mode.performClick();
            ListView list = a.listView;
            assertTrue(TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 10000));

            // a row per stop: its name, the minutes to the next vehicle, the icon of its state (0 at, 2 towards, 1 none)
            int[][] icons = {{2131230943, 2131230944}, {2131230919, 2131230920}, {2131230895, 2131230896}};
            for (int i = 0; i < 4; i++) {
                View row = list.getAdapter().getView(i, null, list);
                assertEquals(a.stationsA.get(i), ((TextView) row.findViewById(R.id.rowDetail)).getText().toString());
                // Row i's values start at 5 * i, so for row 2 the state is at index 10 and the
                // minutes at 13.
                assertEquals(a.listViewData.get(5 * i + 3) + " min", ((TextView) row.findViewById(R.id.rowHeader)).getText().toString());
                int icon = shadowOf(((ImageView) row.findViewById(R.id.rowIcon)).getDrawable()).getCreatedFromResId();
                assertEquals(icons[Integer.parseInt(a.listViewData.get(5 * i))][i == 3 ? 1 : 0], icon);
            }
            list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
            assertEquals(2, a.indexMod1);
            ListAdapter shown = list.getAdapter();
            // A new adapter object shows that the list was rebuilt from a later reply.
            assertTrue(TestServer.idleUntil(() -> list.getAdapter() != shown, 5000));

            mode.performClick();
            assertEquals(View.GONE, a.findViewById(R.id.layoutMode1).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.layoutMode0).getVisibility());
        }
    }
}
