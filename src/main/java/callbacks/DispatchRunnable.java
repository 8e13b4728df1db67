package callbacks;

import android.os.SystemClock;
import android.view.MotionEvent;

import ui.misc.ListAutoScroller;
import ui.misc.ScrollState;

/**
 * Runnable whose work is chosen by its kind; kind 3 runs one frame of a ListAutoScroller's
 * scroll and posts itself for the next.
 */
public final class DispatchRunnable implements Runnable {

    public final Object owner;

    public final int kind;

    public DispatchRunnable(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind != 3) {
            return;
        }
        ListAutoScroller scroller = (ListAutoScroller) owner;
        if (!scroller.scrolling) {
            return;
        }
        ScrollState state = scroller.scrollState;
        if (scroller.active) {
            scroller.active = false;
            state.start();
        }
        if (state.isFinished() || !scroller.canScrollFurther()) {
            scroller.scrolling = false;
            return;
        }
        // The first frame of a gesture cancels the touch, so the list drops its pressed state.
        if (scroller.touchDown) {
            scroller.touchDown = false;
            long now = SystemClock.uptimeMillis();
            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
            scroller.hostView.onTouchEvent(cancel);
            cancel.recycle();
        }
        state.computeScrollDelta();
        scroller.listView.scrollListBy(state.frameDeltaY);
        scroller.hostView.postOnAnimation(this);
    }
}
