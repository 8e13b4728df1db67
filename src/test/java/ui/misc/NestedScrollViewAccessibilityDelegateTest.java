/*
 * Checks, under Robolectric, the accessibility behaviour that
 * NestedScrollViewAccessibilityDelegate gives a view. In mode 0 a NestedScrollView is reported as
 * a ScrollView that offers and performs page scrolls, and in modes 1 and 2 a GridView keeps its
 * class name but loses its collection info. Each test builds its view through show(), which
 * attaches it to the one activity, then reads the node's actions through actions() or fires them
 * through perform().
 */
package ui.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ScrollView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NestedScrollViewAccessibilityDelegateTest {

    /**
     * BACKWARD and FORWARD are the legacy action ids, UP and DOWN the resource ids of the
     * directional actions; actions() keeps only these four ids and drops every other action the
     * node lists.
     */
    private static final int BACKWARD = AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD;
    private static final int UP = android.R.id.accessibilityActionScrollUp;
    private static final int FORWARD = AccessibilityNodeInfo.ACTION_SCROLL_FORWARD;
    private static final int DOWN = android.R.id.accessibilityActionScrollDown;

    private final Activity app = Robolectric.buildActivity(Activity.class).setup().get();

    /** Shows the view at the given size in the activity's window (node info needs an attached view). */
    private void show(View view, int width, int height) {
        FrameLayout root = new FrameLayout(app);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        app.setContentView(root);
        // Running the queued main-looper work lets layout happen, so sizes and scroll ranges are
        // known before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 100 x 200 scroll view with 10 px vertical padding (a 180 px page) over a child of the given height. */
    private NestedScrollView scrollView(int childHeight) {
        NestedScrollView nsv = new NestedScrollView(app);
        nsv.setPadding(0, 10, 0, 10);
        View child = new View(app);
        child.setMinimumHeight(childHeight); // a scroll view measures its child at the child's own height
        nsv.addView(child);
        // as the NestedScrollView constructor installs it
        ViewCompat.setAccessibilityDelegate(nsv, new NestedScrollViewAccessibilityDelegate(0));
        show(nsv, 100, 200);
        return nsv;
    }

    /** The scroll actions the node info offers, in order. */
    private static List<Integer> actions(View view) {
        List<Integer> ids = new ArrayList<>();
        for (AccessibilityAction action : view.createAccessibilityNodeInfo().getActionList()) {
            if (List.of(BACKWARD, UP, FORWARD, DOWN).contains(action.getId())) ids.add(action.getId());
        }
        return ids;
    }

    private static boolean perform(View view, int action) {
        boolean done = view.performAccessibilityAction(action, null);
        // The 300 ms wait outlasts NestedScrollView's 250 ms smooth scroll, so getScrollY() then
        // reads the final position; the boolean result is taken before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return done;
    }

    @Test
    public void mode0ReportsAScrollViewAndScrollsByPages() {
        NestedScrollView nsv = scrollView(1000); // scroll range 1000 - 180 = 820
        AccessibilityNodeInfo info = nsv.createAccessibilityNodeInfo();
        assertEquals(ScrollView.class.getName(), info.getClassName());
        assertTrue(info.isScrollable());
        // At scroll position 0 only the forward pair is offered, FORWARD before DOWN.
        assertEquals(List.of(FORWARD, DOWN), actions(nsv));

        assertTrue(perform(nsv, FORWARD));
        assertEquals(180, nsv.getScrollY());
        assertEquals(List.of(BACKWARD, UP, FORWARD, DOWN), actions(nsv));
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SCROLLED);
        nsv.onInitializeAccessibilityEvent(event);
        assertEquals(ScrollView.class.getName(), event.getClassName());
        assertEquals(180, event.getScrollY());
        assertEquals(820, event.getMaxScrollY());

        // Each DOWN moves one 180 px page: 180, 360, 540, 720, then 900 is clamped to the 820 px
        // range.
        for (int i = 0; i < 4; i++) perform(nsv, DOWN);
        assertEquals(820, nsv.getScrollY());
        assertEquals(List.of(BACKWARD, UP), actions(nsv));
        assertFalse(perform(nsv, FORWARD));
        // 820 - 180 = 640; the four BACKWARD steps that follow go to 460, 280, 100, then -80
        // clamped to 0.
        assertTrue(perform(nsv, UP));
        assertEquals(640, nsv.getScrollY());
        for (int i = 0; i < 4; i++) perform(nsv, BACKWARD);
        assertEquals(0, nsv.getScrollY());
        assertFalse(perform(nsv, BACKWARD));
    }

    @Test
    public void mode0OffersNoScrollingWhereThereIsNone() {
        // A 150 px child fits within the 180 px page, so the scroll range is 0 and nothing is
        // offered.
        NestedScrollView shortContent = scrollView(150);
        assertFalse(shortContent.createAccessibilityNodeInfo().isScrollable());
        assertEquals(List.of(), actions(shortContent));

        NestedScrollView disabled = scrollView(1000);
        // Even with 820 px of range, a disabled view offers no scroll actions and refuses one when
        // asked.
        disabled.setEnabled(false);
        assertEquals(List.of(), actions(disabled));
        assertFalse(perform(disabled, FORWARD));
        assertEquals(0, disabled.getScrollY());
    }

    @Test
    public void otherModesClearTheCollectionInfo() {
        for (int mode : new int[] {1, 2}) {
            GridView grid = new GridView(app);
            grid.setNumColumns(2);
            grid.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, List.of("a", "b", "c")));
            show(grid, 200, 400);
            // The framework GridView reports collection info of its own, so the null below comes
            // from the installed delegate.
            assertNotNull(grid.createAccessibilityNodeInfo().getCollectionInfo());
            ViewCompat.setAccessibilityDelegate(grid, new NestedScrollViewAccessibilityDelegate(mode));
            AccessibilityNodeInfo info = grid.createAccessibilityNodeInfo();
            assertNull(info.getCollectionInfo());
            assertEquals(GridView.class.getName(), info.getClassName());
        }
    }
}
