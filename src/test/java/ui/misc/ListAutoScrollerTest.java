package ui.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class ListAutoScrollerTest {

    private ListView list;
    private ListAutoScroller scroller;
    private final List<Integer> cancels = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new ListView(activity) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) cancels.add(ev.getActionMasked());
                return super.onTouchEvent(ev);
            }
        };
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 200; i++) items.add("item " + i);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        list.setDividerHeight(0);
        activity.setContentView(list);
        idle(0);
        ShadowChoreographer.setPaused(true); // from now on frames follow the clock instead of running at once
        scroller = new ListAutoScroller(list);
        scroller.enabled = true; // as AppCompat's DropDownListView does while a drag is forwarded
    }

    /** Lets ms pass on the main looper in 10 ms steps, one display frame each. */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms - t)));
        }
    }

    /** How far the list has scrolled, in pixels (all rows have the same height). */
    private int offset() {
        return list.getFirstVisiblePosition() * list.getChildAt(0).getHeight() - list.getChildAt(0).getTop();
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, list.getWidth() / 2f, y, 0);
        assertFalse(scroller.onTouch(list, event));
        event.recycle();
    }

    /** Holds a touch at y for ms after the tap timeout, releases it, and returns how far the list moved. */
    private int hold(float y, long ms) {
        int start = offset();
        touch(MotionEvent.ACTION_DOWN, y);
        idle(ListAutoScroller.TAP_TIMEOUT - 1);
        assertEquals(start, offset()); // nothing moves before the tap timeout
        idle(ms);
        touch(MotionEvent.ACTION_UP, y);
        idle(600); // ramp-down
        int stopped = offset();
        idle(500);
        assertEquals(stopped, offset()); // released: the scrolling has stopped
        return stopped - start;
    }

    @Test
    public void touchHeldNearTheBottomScrollsDownUntilReleased() {
        assertTrue(hold(list.getHeight() - 2, 500) > 0);
        assertEquals(List.of(MotionEvent.ACTION_CANCEL), cancels); // the list's own touch is cancelled once
    }

    @Test
    public void directionAndSpeedFollowTheEdgeDistance() {
        int h = list.getHeight();
        assertEquals(0, hold(h / 2f, 500));
        int atEdge = hold(h - 1, 500);
        int insideZone = hold(h - h * 0.15f, 500);
        assertTrue(atEdge + " vs " + insideZone, atEdge > insideZone && insideZone > 0);
        assertTrue(hold(1, 500) < 0);

        scroller.enabled = false;
        assertEquals(0, hold(h - 1, 500));
    }
}
