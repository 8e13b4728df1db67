// Stands in for androidx.core.widget.NestedScrollView: a FrameLayout that scrolls its one child vertically.
// Besides the View members it offers getScrollRange() (package-private in androidx, public here) and
// smoothScrollBy(dx, dy, withNestedScrolling) (private in androidx, where it also takes the duration).
package androidx.core.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class NestedScrollView extends FrameLayout {

    private static final int SMOOTH_SCROLL_DURATION_MS = 250;

    private final int touchSlop;
    private ValueAnimator scrollAnimator;
    private float lastMotionY;
    private boolean dragging;

    public NestedScrollView(Context context) {
        this(context, null);
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** How far the content can scroll: child height with margins minus the space inside the padding. */
    public int getScrollRange() {
        if (getChildCount() == 0) {
            return 0;
        }
        View child = getChildAt(0);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int childSize = child.getHeight() + lp.topMargin + lp.bottomMargin;
        int parentSpace = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, childSize - parentSpace);
    }

    /**
     * Smoothly scrolls by dy over 250 ms, clamped to the scroll range. As in androidx, the animated scroll is
     * vertical only (dx is not used); there is no nested-scrolling parent here, so withNestedScrolling changes
     * nothing.
     */
    public void smoothScrollBy(int dx, int dy, boolean withNestedScrolling) {
        if (getChildCount() == 0) {
            return;
        }
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        int startY = getScrollY();
        int targetY = Math.max(0, Math.min(startY + dy, getScrollRange()));
        scrollAnimator = ValueAnimator.ofInt(startY, targetY);
        scrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
        scrollAnimator.addUpdateListener(a -> scrollTo(getScrollX(), (Integer) a.getAnimatedValue()));
        scrollAnimator.start();
    }

    /** The child is measured at its full height, as in ScrollView, so it can be taller than this view. */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.topMargin + lp.bottomMargin,
                MeasureSpec.UNSPECIFIED);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /** Keeps the position within the content, as androidx does. */
    @Override
    public void scrollTo(int x, int y) {
        if (getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int maxX = Math.max(0, child.getWidth() + lp.leftMargin + lp.rightMargin
                - (getWidth() - getPaddingLeft() - getPaddingRight()));
        x = Math.max(0, Math.min(x, maxX));
        y = Math.max(0, Math.min(y, getScrollRange()));
        if (x != getScrollX() || y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    /** A vertical drag past the touch slop is taken from the children and scrolls the content. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && getScrollRange() > 0 && Math.abs(ev.getY() - lastMotionY) > touchSlop) {
                    dragging = true;
                    lastMotionY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = ev.getY();
                return getScrollRange() > 0;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (lastMotionY - ev.getY());
                scrollBy(0, dy);
                lastMotionY -= dy;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return false;
    }
}
