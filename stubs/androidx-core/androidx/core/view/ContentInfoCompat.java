// Stands in for androidx.core.view.ContentInfoCompat: content offered to a view (clip, source, flags).
// androidx builds one with toContentInfoCompat(ContentInfo) and types mCompat by its Compat interface, which
// Compat31Impl implements; here the constructor is public and mCompat is the Compat31Impl itself.
package androidx.core.view;

import android.content.ClipData;
import android.view.ContentInfo;

public class ContentInfoCompat {

    public final Compat31Impl mCompat;

    public ContentInfoCompat(ContentInfo info) {
        this.mCompat = new Compat31Impl(info);
    }

    @Override
    public String toString() {
        return mCompat.toString();
    }

    /** Reads the framework android.view.ContentInfo. */
    public static final class Compat31Impl {

        private final ContentInfo mWrapped;

        Compat31Impl(ContentInfo wrapped) {
            this.mWrapped = wrapped;
        }

        /** ContentInfo.SOURCE_*: app 0, clipboard 1, input method 2, drag and drop 3, autofill 4, process text 5. */
        public int getSource() {
            return mWrapped.getSource();
        }

        public ClipData getClip() {
            return mWrapped.getClip();
        }

        /** Bit 1 is ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT. */
        public int getFlags() {
            return mWrapped.getFlags();
        }

        @Override
        public String toString() {
            return mWrapped.toString();
        }
    }
}
