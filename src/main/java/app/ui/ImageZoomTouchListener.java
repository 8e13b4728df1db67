/*
 * Turns touch events on an ImageView into a transform matrix that is applied to the view after
 * every event. The field mode records the gesture: 0 for none, 1 for a one-finger drag and 2 for a
 * two-finger pinch. startMatrix is snapshotted when a gesture begins, and each move rebuilds
 * drawMatrix from that snapshot, so offsets and scales don't pile up from one event to the next.
 * The fields moved and lastTapTime detect a double tap, and fitted records whether the image is at
 * the base transform or zoomed.
 */
package app.ui;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

/* Pan, pinch zoom and double-tap zoom for an ImageView. */
public final class ImageZoomTouchListener implements View.OnTouchListener {
    /**
     * The base transform is restored on a double tap while zoomed. This class only reads it and
     * never alters it.
     */
    public final Matrix baseMatrix;
    public boolean initialized;
    public PointF startPoint, midPoint, lastMidPoint, currentMidPoint;
    public float startSpacing;
    public boolean moved, fitted;
    public long lastTapTime;
    public int mode = 0;
    public final Matrix startMatrix = new Matrix();
    public final Matrix drawMatrix = new Matrix();

    public ImageZoomTouchListener(Matrix base) {
        this.baseMatrix = base;
        this.startPoint = new PointF();
        this.midPoint = new PointF();
        this.lastMidPoint = new PointF();
        this.currentMidPoint = new PointF();
        this.startSpacing = 1f;
        this.fitted = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(event, "event");
        ImageView imageView = (ImageView) v;

        // The first event copies the base into both working matrices, so every gesture starts from
        // the base transform.
        if (!initialized) {
            startMatrix.set(baseMatrix);
            drawMatrix.set(baseMatrix);
            initialized = true;
            lastTapTime = System.currentTimeMillis();
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startMatrix.set(drawMatrix);
                startPoint.set(event.getX(), event.getY());
                mode = 1;
                // moved really marks a pending first tap. It is set on the first down, and cleared
                // by moving more than 20 px or by completing a double tap.
                if (!moved) {
                    lastTapTime = System.currentTimeMillis();
                    moved = true;
                } else {
                    long now = System.currentTimeMillis();
                    // A second tap within 350 ms toggles between 2x zoom and the base matrix.
                    if ((now - lastTapTime) < 350) {
                        if (fitted) {
                            fitted = false;
                            drawMatrix.set(startMatrix);
                            // Scaling about the touch point keeps the pixel under the finger in
                            // place. A double tap at (100,50) leaves that point fixed and doubles
                            // every other point's distance from it.
                            drawMatrix.postScale(2f, 2f, event.getX(), event.getY());
                        } else {
                            fitted = true;
                            startMatrix.set(baseMatrix);
                            drawMatrix.set(baseMatrix);
                        }

                        moved = false;
                        // Resetting mode to 0 makes moves in this tap do nothing. A drag would
                        // rebuild drawMatrix from startMatrix and undo the toggle just applied.
                        mode = 0;
                    }
                    lastTapTime = now;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = spacing(event);
                // Pointers closer than 10 px are ignored, so no pinch starts and the previous mode
                // is kept.
                if (startSpacing > 10f) {
                    startMatrix.set(drawMatrix);
                    lastMidPoint = midPoint;
                    midPoint.set(
                            (event.getX(0) + event.getX(1)) / 2,
                            (event.getY(0) + event.getY(1)) / 2
                    );
                    mode = 2;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture. A remaining finger does not drag again
                // until a new ACTION_DOWN.
                mode = 0;
                break;
            case MotionEvent.ACTION_UP:
                mode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    drawMatrix.set(startMatrix);
                    // The offset is measured from the start point. A finger moving from (100,100)
                    // to (130,90) shifts the snapshot by (30,-10).
                    drawMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    if (Math.abs(event.getX() - startPoint.x) > 20f || Math.abs(event.getY() - startPoint.y) > 20f) {
                        moved = false;
                    }
                } else if (mode == 2) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        fitted = false;
                        drawMatrix.set(startMatrix);
                        // The scale is relative to the spacing at pinch start. Fingers going from
                        // 200 px apart to 300 px apart give 1.5.
                        float scale = newDist / startSpacing;
                        drawMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        currentMidPoint.set(
                                (event.getX(0) + event.getX(1)) / 2,
                                (event.getY(0) + event.getY(1)) / 2
                        );
                        // After scaling, the image also follows the midpoint's movement, so one
                        // gesture can pan and zoom together.
                        drawMatrix.postTranslate(
                                currentMidPoint.x - lastMidPoint.x,
                                currentMidPoint.y - lastMidPoint.y
                        );
                        if (Math.abs(currentMidPoint.x - lastMidPoint.x) > 20f || Math.abs(currentMidPoint.y - lastMidPoint.y) > 20f) {
                            moved = false;
                        }
                    }
                }
                break;
        }
        // The matrix is applied and true is returned on every event, which consumes it, so this
        // listener gets the rest of the gesture.
        imageView.setImageMatrix(drawMatrix);
        return true;
    }

    /**
     * Gives the distance between pointers 0 and 1, so the event must hold at least two pointers.
     * Pointers at (0,0) and (30,40) give 50.
     */
    public static float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
