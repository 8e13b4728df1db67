// Stands in for androidx.core.view.OnReceiveContentListener.
package viewcompat;

import android.view.View;

public interface ContentReceiver {

    /** Returns the part of the payload that was not consumed, or null when all of it was. */
    ContentPayload onReceiveContent(View view, ContentPayload payload);
}
