/*
 * Receives clip content into an editable TextView. The first usable item replaces the current
 * selection, and each later one is appended on a new line. The payload flags decide whether text
 * goes in plain or styled, and input-method content is handed back untouched.
 */
package ui.misc;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

/**
 * Inserts received clip content as text into a TextView.
 */
public final class TextViewContentReceiver implements OnReceiveContentListener {

    @Override
    public final ContentInfoCompat onReceiveContent(
            View view, ContentInfoCompat payload) {
        if (Log.isLoggable("ReceiveContent", Log.DEBUG)) {
            Log.d("ReceiveContent", "onReceive: " + payload);
        }
        // Payloads from the input method are returned unconsumed to the caller.
        if (payload.mCompat.getSource() == ContentInfo.SOURCE_INPUT_METHOD) {
            return payload;
        }
        final ContentInfoCompat.Compat31Impl compat = payload.mCompat;
        final ClipData clip = compat.getClip();
        final int flags = compat.getFlags();
        final TextView tv = (TextView) view;
        // The cast needs an editable TextView such as an EditText; other text types throw
        // ClassCastException.
        final Editable text = (Editable) tv.getText();
        final Context context = tv.getContext();
        // didFirst stays false until an item yields text, so items that coerce to null are skipped
        // and the next one still replaces the selection.
        boolean didFirst = false;
        for (int i = 0; i < clip.getItemCount(); i++) {
            final ClipData.Item item = clip.getItemAt(i);
            CharSequence itemText;
            // With FLAG_CONVERT_TO_PLAIN_TEXT set, text is inserted plain and any spans are dropped
            // through toString. Otherwise styled text is kept.
            if ((flags & ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT) != 0) {
                itemText = item.coerceToText(context);
                if (itemText instanceof Spanned) {
                    itemText = itemText.toString();
                }
            } else {
                itemText = item.coerceToStyledText(context);
            }
            if (itemText != null) {
                if (!didFirst) {
                    final int start = Selection.getSelectionStart(text);
                    final int end = Selection.getSelectionEnd(text);
                    // Start and end may be reversed, or -1 with no selection. Start 5, end 2
                    // becomes the range 2 to 5, and -1, -1 becomes 0 to 0.
                    final int selStart = Math.max(0, Math.min(start, end));
                    final int selEnd = Math.max(0, Math.max(start, end));
                    Selection.setSelection(text, selEnd);
                    text.replace(selStart, selEnd, itemText);
                    didFirst = true;
                } else {
                    text.insert(Selection.getSelectionEnd(text), "\n");
                    text.insert(Selection.getSelectionEnd(text), itemText);
                }
            }
        }
        // Returning null tells the caller all content was consumed, even when no item produced
        // text.
        return null;
    }

}
