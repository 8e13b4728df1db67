// Stands in for androidx.core.view.ContentInfoCompat: content offered to a view (clip, source, flags).
package viewcompat;

import android.view.ContentInfo;

public class ContentPayload {

    public final ContentPayloadImpl impl;

    public ContentPayload(ContentInfo info) {
        this.impl = new ContentPayloadImpl(info);
    }

    @Override
    public String toString() {
        return impl.toString();
    }
}
