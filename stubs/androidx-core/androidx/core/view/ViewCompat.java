// Stands in for androidx.core.view.ViewCompat: only setAccessibilityDelegate.
package androidx.core.view;

import android.view.View;

public class ViewCompat {

    /** Installs the delegate on the view, so the framework calls it. */
    public static void setAccessibilityDelegate(View view, AccessibilityDelegateCompat delegate) {
        view.setAccessibilityDelegate(new AccessibilityDelegateCompat.AccessibilityDelegateAdapter(delegate));
    }
}
