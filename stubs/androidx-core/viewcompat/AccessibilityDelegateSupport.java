// Stands in for androidx.core.view.AccessibilityDelegateCompat: an overridable accessibility delegate that the
// framework calls through a View.AccessibilityDelegate bridge (install it with setAccessibilityDelegate).
package viewcompat;

import accessibility.NodeInfoWrapper;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityDelegateSupport {

    /** The framework's default behaviour, which the methods below fall back on. */
    public final View.AccessibilityDelegate frameworkDelegate = new View.AccessibilityDelegate();

    /** Installs the delegate on the view, so the framework calls it. */
    public static void setAccessibilityDelegate(View view, AccessibilityDelegateSupport delegate) {
        view.setAccessibilityDelegate(new Bridge(delegate));
    }

    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        frameworkDelegate.onInitializeAccessibilityEvent(host, event);
    }

    public void onInitializeAccessibilityNodeInfo(View host, NodeInfoWrapper info) {
        frameworkDelegate.onInitializeAccessibilityNodeInfo(host, info.nodeInfo);
    }

    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        return frameworkDelegate.performAccessibilityAction(host, action, args);
    }

    /** What the framework calls; it hands each call on to the delegate. */
    static final class Bridge extends View.AccessibilityDelegate {

        private final AccessibilityDelegateSupport delegate;

        Bridge(AccessibilityDelegateSupport delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            delegate.onInitializeAccessibilityEvent(host, event);
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            delegate.onInitializeAccessibilityNodeInfo(host, new NodeInfoWrapper(info));
        }

        @Override
        public boolean performAccessibilityAction(View host, int action, Bundle args) {
            return delegate.performAccessibilityAction(host, action, args);
        }
    }
}
