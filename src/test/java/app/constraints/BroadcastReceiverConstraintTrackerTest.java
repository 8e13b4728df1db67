/*
 * Checks that a subclass of BroadcastReceiverConstraintTracker gets the broadcasts matching its
 * own IntentFilter through the tracker's receiver, which has kind 0, and that the state it derives
 * reaches the listeners. The test does the first-listener steps by hand, in order: add the
 * listener, seed state from getState, then call startTracking. It also expects that removing the
 * only listener unregisters the receiver.
 */
package app.constraints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import app.executor.DefaultTaskExecutor;
import app.listeners.ConstraintListener;
import app.task.TaskExecutor;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverConstraintTrackerTest {

    /** A tracker as WorkManager writes one: battery not low, from the battery broadcasts. */
    static final class BatteryNotLowTracker extends BroadcastReceiverConstraintTracker {
        BatteryNotLowTracker(Context context, TaskExecutor taskExecutor) {
            super(context, taskExecutor);
        }

        @Override
        public Object getState() {
            // The seed state is TRUE, so the later battery-low broadcast is a real change to FALSE
            // that the listener should hear.
            return Boolean.TRUE;
        }

        @Override
        public IntentFilter getIntentFilter() {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_OKAY);
            filter.addAction(Intent.ACTION_BATTERY_LOW);
            return filter;
        }

        @Override
        public void onBroadcastReceived(Intent intent) {
            // Every action other than ACTION_BATTERY_OKAY maps to false, which here means
            // ACTION_BATTERY_LOW.
            setState(Intent.ACTION_BATTERY_OKAY.equals(intent.getAction()));
        }
    }

    @Test
    public void subclassGetsItsBroadcastsThroughKind0() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BatteryNotLowTracker tracker = new BatteryNotLowTracker(app, new DefaultTaskExecutor());
        LinkedBlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        // The queue's add method serves as the listener, so poll can wait for a delivery made on
        // any thread.
        ConstraintListener<Object> listener = heard::add;
        tracker.listeners.add(listener);
        tracker.state = tracker.getState();
        tracker.startTracking();

        List<?> receivers = shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_LOW));
        // Exactly one receiver matches the filter, and it is the tracker's own.
        assertEquals(List.of(tracker.receiver), receivers);
        assertEquals(0, tracker.receiver.kind);

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        // Idling the main looper delivers the broadcast; poll then waits up to five seconds for
        // the listener call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, heard.poll(5, TimeUnit.SECONDS));

        tracker.removeListener(listener);
        // The check queries ACTION_BATTERY_OKAY, the other action in the filter, so it covers the
        // whole filter and not just the action that was sent.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_OKAY)).isEmpty());
    }
}
