package ui.misc;

import callbacks.DispatchRunnable;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

/**
 * A class for auto-scrolling lists
 *
 */
public final class ListAutoScroller implements View.OnTouchListener {

    /**
     * Used as delayMs, so the first scroll step of a gesture is posted one tap timeout after the
     * touch rather than run at once.
     */
    public static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();

    public final ListView listView;

    public final ScrollState scrollState = new ScrollState();

    public final AccelerateInterpolator interpolator = new AccelerateInterpolator();

    public final float[] relativeEdges = new float[2];

    public final float[] maximumEdges = new float[]{
            Float.MAX_VALUE, Float.MAX_VALUE
    };

    public final float[] maxSpeed;

    public final float[] minSpeed;

    public final float[] relativeVelocity = new float[2];


    public final View hostView;


    public final int edgeMode;


    public boolean active;


    public boolean enabled;

    /**
     * Value determining if we have already added the animation callback
     * for this move session.
     */
    public boolean scheduled;

    /**
     * Animation callback used to run the scroll.
     */
    public DispatchRunnable scrollRunnable;

    /**
     * Delay in milliseconds before auto-scrolling begins.
     */
    public final int delayMs;

    public boolean scrolling;

    public boolean touchDown;

    public ListAutoScroller(ListView listView) {
        scrollState.startTime = Long.MIN_VALUE;
        scrollState.stopTime = -1;
        scrollState.deltaTime = 0;
        this.hostView = listView;
        final float density = Resources.getSystem().getDisplayMetrics().density;

        // Rounded to whole pixels per second. At density 2: 1575 * 2 + 0.5 = 3150.5, giving 3150
        // and then 3.15 px per ms; the minimum gives 630, or 0.63 px per ms.
        final float maxPixelsPerSecond = (int) (1575 * density + 0.5f);
        final float minPixelsPerSecond = (int) (315 * density + 0.5f);
        maxSpeed = new float[]{maxPixelsPerSecond / 1000.0f, maxPixelsPerSecond / 1000.0f};
        minSpeed = new float[]{minPixelsPerSecond / 1000.0f, minPixelsPerSecond / 1000.0f};
        edgeMode = 1;
        maximumEdges[0] = Float.MAX_VALUE;
        maximumEdges[1] = Float.MAX_VALUE;

        relativeEdges[0] = 0.2f;
        relativeEdges[1] = 0.2f;
        relativeVelocity[0] = 0.001f;
        relativeVelocity[1] = 0.001f;

        delayMs = TAP_TIMEOUT;
        scrollState.rampUpDuration = 500;
        scrollState.rampDownDuration = 500;


        this.listView = listView;
    }

    /**
     * Returns value limited to [min, max]. NaN is returned unchanged because both comparisons are
     * false for it.
     */
    public static float clamp(float value, float min, float max) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }

    /**
     * @return the velocity to scroll at along the given axis
     */
    public final float computeTargetVelocity(int axis, float coordinate, float viewSize,
                                   float hostSize) {
        // Size of the edge zone, taken as 20% of the view size. For example, a 1000 px tall view
        // gives a 200 px zone; maximumEdges is Float.MAX_VALUE, so nothing caps it.
        final float edgeSize = clamp(relativeEdges[axis] * viewSize, 0f, maximumEdges[axis]);

        // Strength near the far edge minus strength near the near edge. A positive result scrolls
        // toward the bottom or right, a negative one toward the top or left.
        final float calculatedDelta = computeEdgeStrength(viewSize - coordinate, edgeSize)
                - computeEdgeStrength(coordinate, edgeSize);

        final float delta;
        // The interpolator is applied to the magnitude only, so the sign survives. With the
        // default AccelerateInterpolator (t squared), a strength of 0.5 becomes 0.25.
        if (calculatedDelta < 0) {
            delta = clamp(-interpolator.getInterpolation(-calculatedDelta), -1f, 1f);
        } else if (calculatedDelta > 0) {
            delta = clamp(interpolator.getInterpolation(calculatedDelta), -1f, 1f);
        } else {
            delta = 0;
        }

        if (delta == 0) {
            return 0;
        }
        final float acc = relativeVelocity[axis];
        final float minV = minSpeed[axis];
        final float maxV = maxSpeed[axis];
        // Scales by the host size, then clamps the magnitude to [minSpeed, maxSpeed] before the
        // sign is restored. With delta 0.25 and a 1000 px host this gives 0.25, which is raised to
        // 0.63 at density 2.
        final float velocity = delta * (acc * hostSize);
        return (delta > 0)
                ? clamp(velocity, minV, maxV)
                : -clamp(-velocity, minV, maxV);
    }

    /**
     * Calculates the strength at which we will auto-scroll given the distance
     * from the leading edge of the scrolled area.
     * @param distance distance from leading edge
     * @param edgeSize size of the edge region that triggers scrolling
     * @return the strength at which we will scroll
     */
    public final float computeEdgeStrength(float distance, float edgeSize) {
        // A zero-size edge zone gives no strength and avoids dividing by zero.
        if (edgeSize == 0) {
            return 0f;
        }
        switch (edgeMode) {
            case 0:
            case 1:
                // Inside the zone, strength falls linearly from 1 at the edge to 0 at the inner
                // boundary. A distance of 50 in a 200 zone gives 0.75.
                if (distance < edgeSize) {
                    if (distance >= 0) {
                        return 1 - distance / edgeSize;
                    }
                    // A pointer beyond the edge keeps full strength only while already scrolling
                    // and only in mode 1. Mode 0 gives 0 there.
                    if (scrolling && edgeMode == 1) {
                        return 1f;
                    }
                }
                break;
            case 2:
                // Mode 2 reacts only outside the view and grows without bound: -100 / -200 = 0.5.
                // Callers clamp the result to 1.
                if (distance < 0) {
                    return distance / -edgeSize;
                }
                break;
        }
        return 0f;
    }

    /**
     * While active, this only clears scrolling. Otherwise it samples the ramp state at the current
     * animation time.
     */
    public final void requestStop() {
        if (active) {
            scrolling = false;
        }
        else {
            final ScrollState s = scrollState;
            final long now = AnimationUtils.currentAnimationTimeMillis();
            final int elapsed = (int) (now - s.startTime);
            // Elapsed time is kept within [0, rampDownDuration]. For example, 700 ms becomes 500.
            s.effectiveRampDown = elapsed > s.rampDownDuration ? s.rampDownDuration : (elapsed >= 0 ? elapsed : 0);
            s.stopValue = s.computeValue(now);
            s.stopTime = now;
        }
    }

    /**
     * @return whether the list can be scrolled further in the current vertical direction
     */
    public final boolean canScrollFurther() {
        final ScrollState s = scrollState;
        final float y = s.targetVelocityY;
        // Sign of targetVelocityY as ±1. For 0, the expression is 0/0 = NaN, which casts to 0, so
        // no vertical movement returns false.
        final int direction = (int) (y / Math.abs(y));
        if (direction != 0) {
            final ListView list = listView;
            final int itemCount = list.getCount();
            // An empty adapter can never scroll.
            if (itemCount == 0) {
                return false;
            }

            final int childCount = list.getChildCount();
            final int firstVisiblePos = list.getFirstVisiblePosition();

            if (direction > 0) {
                // Are we at the bottom of the list?
                final int lastVisiblePos = firstVisiblePos + childCount;
                if (lastVisiblePos >= itemCount &&
                        list.getChildAt(childCount - 1).getBottom() <= list.getHeight()) {
                    return false;
                }
            } else if (direction < 0) {
                // Are we at the top of the list
                if (firstVisiblePos <= 0 && list.getChildAt(0).getTop() >= 0) {
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // While disabled, touches pass through untouched.
        if (!enabled) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up and cancel end the session through requestStop(). The event is not consumed.
                requestStop();
                return false;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears scheduled, so its first scroll step waits delayMs again.
                touchDown = true;
                scheduled = false;
                break;
            default:
                return false;
        }
        final float x = event.getX();
        final float y = event.getY();
        // The touched view's size sets the edge zone and the host size sets the speed. Axis 0 is
        // horizontal, axis 1 vertical.
        final float horizontal = computeTargetVelocity(0, x, v.getWidth(), hostView.getWidth());
        final float vertical = computeTargetVelocity(1, y, v.getHeight(), hostView.getHeight());
        final ScrollState state = scrollState;
        state.targetVelocityX = horizontal;
        state.targetVelocityY = vertical;
        // The velocities must be stored first because canScrollFurther reads targetVelocityY. A
        // session is started only once until scrolling is cleared.
        if (!scrolling && canScrollFurther()) {
            if (scrollRunnable == null) {
                // Created lazily once and reused for every later session.
                scrollRunnable = new DispatchRunnable(this, 3);
            }
            scrolling = true;
            active = true;
            // After the first delayed post of a gesture, later starts run immediately.
            if (scheduled || delayMs <= 0) {
                scrollRunnable.run();
            }
            else {
                hostView.postOnAnimationDelayed(scrollRunnable, delayMs);
            }
            scheduled = true;
        }
        // Always false, so the list still receives and handles every touch.
        return false;
    }

}
