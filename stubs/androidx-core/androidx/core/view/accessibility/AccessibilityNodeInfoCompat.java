// Stands in for androidx.core.view.accessibility.AccessibilityNodeInfoCompat: wraps a framework AccessibilityNodeInfo.
// mInfo is private in androidx, public here, and androidx makes one with wrap(info) rather than the constructor.
package androidx.core.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityNodeInfoCompat {

    public final AccessibilityNodeInfo mInfo;

    public AccessibilityNodeInfoCompat(AccessibilityNodeInfo info) {
        this.mInfo = info;
    }

    public void addAction(AccessibilityActionCompat action) {
        mInfo.addAction(action.mAction);
    }

    /** Wraps a framework AccessibilityNodeInfo.AccessibilityAction (held as an Object in androidx). */
    public static class AccessibilityActionCompat {

        public static final AccessibilityActionCompat ACTION_SCROLL_BACKWARD =
                new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
        public static final AccessibilityActionCompat ACTION_SCROLL_UP =
                new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP);
        public static final AccessibilityActionCompat ACTION_SCROLL_FORWARD =
                new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
        public static final AccessibilityActionCompat ACTION_SCROLL_DOWN =
                new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN);

        final AccessibilityNodeInfo.AccessibilityAction mAction;

        public AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction action) {
            this.mAction = action;
        }
    }
}
