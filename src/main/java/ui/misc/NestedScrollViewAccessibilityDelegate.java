/*
 * In mode 0, describes a NestedScrollView to accessibility services as a ScrollView and performs
 * page scrolling for them. Events carry the scroll position and range, and node info gets scroll
 * actions based on the current offset. Unhandled scroll actions move the view by one padded
 * viewport height, clamped to its range. Other modes only remove collection info from the node and
 * leave events and actions to the base delegate.
 */
package ui.misc;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import androidx.core.widget.NestedScrollView;

/**
 * Accessibility delegate whose behaviour depends on its mode; mode 0 reports a
 * NestedScrollView as a ScrollView, the other modes clear the collection info.
 */
public final class NestedScrollViewAccessibilityDelegate extends AccessibilityDelegateCompat {

    /**
     * Mode 0 casts host to NestedScrollView in each callback, so in that mode it must be attached
     * only to such a view.
     */
    public final int mode;

    public NestedScrollViewAccessibilityDelegate(int mode) {
        this.mode = mode;
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        switch (mode) {
            case 0:
                NestedScrollView nsv = (NestedScrollView) host;

                event.setClassName(ScrollView.class.getName());

                // getScrollRange is how far the content can move; 0 means it fits, so the view is
                // reported as not scrollable.
                boolean scrollable = nsv.getScrollRange() > 0;

                event.setScrollable(scrollable);
                event.setScrollX(nsv.getScrollX());
                event.setScrollY(nsv.getScrollY());
                event.setMaxScrollX(nsv.getScrollX());
                event.setMaxScrollY(nsv.getScrollRange());
                return;
            default:
                return;
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        switch (mode) {
            case 1: {
                // The platform's default delegate fills the unwrapped framework node first, then
                // collection info is removed, so the node is not presented as a list or grid.
                mOriginalDelegate.onInitializeAccessibilityNodeInfo(host, info.mInfo);
                info.mInfo.setCollectionInfo(null);
                return;
            }
            default: {
                mOriginalDelegate.onInitializeAccessibilityNodeInfo(host, info.mInfo);
                info.mInfo.setCollectionInfo(null);
                return;
            }
            case 0: {
                mOriginalDelegate.onInitializeAccessibilityNodeInfo(host, info.mInfo);
                NestedScrollView nsv = (NestedScrollView) host;
                info.mInfo.setClassName(ScrollView.class.getName());
                if (nsv.isEnabled()) {
                    final int scrollRange = nsv.getScrollRange();
                    if (scrollRange > 0) {
                        info.mInfo.setScrollable(true);
                        // Backward and up are offered only when scrolled below the top, and
                        // forward and down only when above the bottom; at scrollY 0 with range 500
                        // only forward and down are added.
                        if (nsv.getScrollY() > 0) {
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_UP);
                        }
                        if (nsv.getScrollY() < scrollRange) {
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_DOWN);
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle arguments) {
        switch (mode) {
            default:
                return super.performAccessibilityAction(host, action, arguments);
            case 0: {
                // The base delegate gets the first chance; only actions it leaves unhandled reach
                // the paging below.
                boolean handled = super.performAccessibilityAction(host, action, arguments);
                if (handled) {
                    return true;
                }
                NestedScrollView nsv = (NestedScrollView) host;
                if (!nsv.isEnabled()) {
                    return false;
                }

                int viewportHeight = nsv.getHeight();
                final Rect visibleRect = new Rect();
                // An untransformed view reports its visible height instead of its full height.
                if (nsv.getMatrix().isIdentity() &&
                    nsv.getGlobalVisibleRect(visibleRect)) {
                    viewportHeight = visibleRect.height();
                }

                switch (action) {
                    case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
                    case android.R.id.accessibilityActionScrollUp: {
                        // One page is the viewport minus vertical padding. With an 800 px
                        // viewport, 20 px padding on each side and scrollY 300, the page is 760,
                        // and max(300 - 760, 0) = 0 scrolls by -300.
                        final int pageHeight = viewportHeight - nsv.getPaddingBottom() - nsv.getPaddingTop();
                        final int targetScrollY = Math.max(nsv.getScrollY() - pageHeight, 0);
                        // When already at the target, such as at the top, the action is not
                        // consumed and ends in return false.
                        if (targetScrollY != nsv.getScrollY()) {
                            // The x delta of minus scrollX brings any horizontal offset back to 0
                            // during the vertical scroll.
                            nsv.smoothScrollBy(0 - nsv.getScrollX(),
                                    targetScrollY - nsv.getScrollY(), true);
                            return true;
                        }
                    }
                    break;
                    case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
                    case android.R.id.accessibilityActionScrollDown: {
                        final int pageHeight = viewportHeight - nsv.getPaddingBottom() - nsv.getPaddingTop();
                        // Forward is clamped to the scroll range: with range 1000, scrollY 300 and
                        // a 760 px page, min(1060, 1000) gives 1000, a scroll of 700.
                        final int targetScrollY = Math.min(nsv.getScrollY() + pageHeight,
                                nsv.getScrollRange());
                        if (targetScrollY != nsv.getScrollY()) {
                            nsv.smoothScrollBy(0 - nsv.getScrollX(),
                                    targetScrollY - nsv.getScrollY(), true);
                            return true;
                        }
                    }
                    break;
                }
                return false;
            }
        }
    }

}
