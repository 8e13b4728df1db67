// Stands in for androidx.core.view.OnReceiveContentListener.
package androidx.core.view;

import android.view.View;

public interface OnReceiveContentListener {

    /** Returns the part of the payload that was not consumed, or null when all of it was. */
    ContentInfoCompat onReceiveContent(View view, ContentInfoCompat payload);
}
