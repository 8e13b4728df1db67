package ui.misc;

import android.view.animation.AnimationUtils;

/**
 * Ramp-up and ramp-down of ListAutoScroller's scroll speed. targetVelocityX and targetVelocityY
 * hold the target velocity in px per ms; frameDeltaY is the scroll amount of the last frame.
 */
public final class ScrollState {

    public long startTime;

    /**
     * When the ramp-down began, or -1 while not stopping.
     */
    public long stopTime;

    /**
     * Time of the last computeScrollDelta call.
     */
    public long deltaTime;

    public int rampUpDuration;

    /**
     * Longest ramp-down.
     */
    public int rampDownDuration;

    /**
     * Ramp-down length of the current stop, at most rampDownDuration.
     */
    public int effectiveRampDown;

    /**
     * Ramp value when the ramp-down began.
     */
    public float stopValue;

    public float targetVelocityX;

    public float targetVelocityY;

    public int frameDeltaY;

    public void start() {
        startTime = AnimationUtils.currentAnimationTimeMillis();
        stopTime = -1;
        deltaTime = startTime;
        stopValue = 0.5f;
        frameDeltaY = 0;
    }

    public boolean isFinished() {
        final long now = AnimationUtils.currentAnimationTimeMillis();
        return stopTime > 0 && now > stopTime + effectiveRampDown;
    }

    /**
     * Ramp value at time now: rises to 0.5 over rampUpDuration, then after a stop runs from
     * 1 - stopValue to 1 over effectiveRampDown.
     */
    public float computeValue(long now) {
        if (now < startTime) {
            return 0f;
        }
        if (stopTime < 0 || now < stopTime) {
            return 0.5f * Math.min(Math.max((now - startTime) / (float) rampUpDuration, 0f), 1f);
        }
        return (1 - stopValue) + stopValue * Math.min(Math.max((now - stopTime) / (float) effectiveRampDown, 0f), 1f);
    }

    /**
     * Sets frameDeltaY to the distance to scroll since the last call.
     */
    public void computeScrollDelta() {
        if (deltaTime == 0) {
            throw new RuntimeException("Cannot compute scroll delta before calling start()");
        }
        final long now = AnimationUtils.currentAnimationTimeMillis();
        final float v = computeValue(now);
        // The speed scale rises from 0 to 1 at v = 0.5 and falls back to 0 at v = 1.
        final float scale = v * (4 - 4 * v);
        final long dt = now - deltaTime;
        deltaTime = now;
        frameDeltaY = (int) (dt * scale * targetVelocityY);
    }
}
