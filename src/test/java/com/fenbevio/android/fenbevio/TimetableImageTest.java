package com.fenbevio.android.fenbevio;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import app.ui.ImageZoomTouchListener;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J11: a long press on the departures, or a click in the overview, opens the server's timetable image to pan and zoom. */
@RunWith(RobolectricTestRunner.class)
public class TimetableImageTest {

    @Test
    public void timetableImageOpensAndZooms() throws Exception {
        try (TestServer server = TestServer.start()) {
            ActivityController<MainActivity> controller = StartedApp.withRoute(server);
            MainActivity a = controller.get();
            a.findViewById(R.id.textViewArrival0).performLongClick();
            assertTrue(TestServer.idleUntil(() -> a.timetableRequestFinished, 5000));
            Intent intent = shadowOf(a).getNextStartedActivity();
            byte[] png = intent.getByteArrayExtra("com.fenbevio.android.fenbevio.imageData");
            assertArrayEquals(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10}, Arrays.copyOf(png, 8));
            assertEquals(false, intent.getBooleanExtra("com.fenbevio.android.fenbevio.darkState", true));

            // In the overview a click on a station asks for its timetable in the shown direction.
            a.findViewById(R.id.buttonMode).performClick();
            assertTrue(TestServer.idleUntil(() -> a.listView.getCount() == 4, 5000));
            shadowOf(a.listView).performItemClick(1);
            assertTrue(TestServer.idleUntil(() -> a.timetableRequestFinished, 5000));
            assertEquals(TimetableActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            controller.destroy();

            ImageView image = Robolectric.buildActivity(TimetableActivity.class, intent).setup().get().findViewById(R.id.timetableImage);
            touch(image, ACTION_DOWN, 10, 10);
            touch(image, ACTION_MOVE, 60, 30);
            touch(image, ACTION_UP, 60, 30);
            Matrix expected = new Matrix();
            expected.setTranslate(50, 20);
            assertEquals(expected, image.getImageMatrix());
            // A double tap zooms in twice about the tap point, another one goes back to the start.
            touch(image, ACTION_DOWN, 0, 0);
            touch(image, ACTION_UP, 0, 0);
            touch(image, ACTION_DOWN, 0, 0);
            expected.postScale(2, 2);
            assertEquals(expected, image.getImageMatrix());
            touch(image, ACTION_UP, 0, 0);
            touch(image, ACTION_DOWN, 0, 0);
            touch(image, ACTION_UP, 0, 0);
            touch(image, ACTION_DOWN, 0, 0);
            assertEquals(new Matrix(), image.getImageMatrix());
            // Two fingers 100 px apart spread to 200 px: twice the size about their first midpoint, moved with it.
            touch(image, ACTION_DOWN, 0, 0);
            image.dispatchTouchEvent(pinch(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 100));
            image.dispatchTouchEvent(pinch(ACTION_MOVE, 200));
            expected.setScale(2, 2, 50, 0);
            expected.postTranslate(50, 0);
            assertEquals(expected, image.getImageMatrix());
            // another image with its own listener leaves this one's pan and zoom as they are
            ImageView other = new ImageView(image.getContext());
            other.setOnTouchListener(new ImageZoomTouchListener(new Matrix()));
            touch(other, ACTION_DOWN, 0, 0);
            touch(image, ACTION_UP, 0, 0);
            assertEquals(expected, image.getImageMatrix());
        }
    }

    private static void touch(ImageView image, int action, float x, float y) {
        image.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Two fingers on the x axis, the second at x = spread. */
    private static MotionEvent pinch(int action, float spread) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[1].x = spread;
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
