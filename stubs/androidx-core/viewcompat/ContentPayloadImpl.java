// Stands in for androidx.core.view.ContentInfoCompat.Compat: reads the framework android.view.ContentInfo.
package viewcompat;

import android.content.ClipData;
import android.view.ContentInfo;

public class ContentPayloadImpl {

    private final ContentInfo info;

    public ContentPayloadImpl(ContentInfo info) {
        this.info = info;
    }

    /** ContentInfo.SOURCE_*: app 0, clipboard 1, input method 2, drag and drop 3, autofill 4, process text 5. */
    public int getSource() {
        return info.getSource();
    }

    public ClipData getClip() {
        return info.getClip();
    }

    /** Bit 1 is ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT. */
    public int getFlags() {
        return info.getFlags();
    }

    @Override
    public String toString() {
        return info.toString();
    }
}
