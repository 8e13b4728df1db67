/*
 * Feeds framework ContentInfo payloads, wrapped in ContentInfoCompat, straight to a new
 * TextViewContentReceiver and checks the EditText afterwards. Clipboard content replaces the
 * selection with one line per clip item and keeps its styles unless the plain-text flag is set,
 * while input-method content comes back untouched.
 */
package ui.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ContentInfo;
import android.widget.EditText;

import androidx.core.view.ContentInfoCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextViewContentReceiverTest {

    /**
     * JUnit makes a new test instance for each test, so every test starts with its own field.
     */
    private final EditText field = new EditText(RuntimeEnvironment.getApplication());

    private static ClipData clip(CharSequence... items) {
        // Needs at least one item, as items[0] is read without a check; the description says plain
        // text even when an item carries spans.
        ClipData clip = new ClipData(new ClipDescription("paste", new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN}),
                new ClipData.Item(items[0]));
        for (int i = 1; i < items.length; i++) clip.addItem(new ClipData.Item(items[i]));
        return clip;
    }

    /** What the widget's onReceiveContent hands to its listener. */
    private ContentInfoCompat receive(ClipData clip, int source, int flags) {
        // The framework ContentInfo carries the clip, source and flags; the compat wrapper reads
        // them back through its Compat31Impl.
        ContentInfoCompat payload = new ContentInfoCompat(new ContentInfo.Builder(clip, source).setFlags(flags).build());
        return new TextViewContentReceiver().onReceiveContent(field, payload);
    }

    @Test
    public void pasteReplacesTheSelectionAndPutsFurtherItemsOnNewLines() {
        field.setText("Hello world!");
        // A start of 11 past an end of 6 still marks "world", so the paste must replace positions
        // 6 to 11.
        field.setSelection(11, 6); // "world", selected backwards
        // Null means the receiver consumed the whole payload.
        assertNull(receive(clip("A", "B", "C"), ContentInfo.SOURCE_CLIPBOARD, 0));
        assertEquals("Hello A\nB\nC!", field.getText().toString());
        // "Hello " is 6 characters and "A\nB\nC" is 5, so the cursor lands at 11.
        assertEquals(11, Selection.getSelectionEnd(field.getText())); // after "C"
    }

    @Test
    public void plainTextFlagDropsStyles() {
        SpannableString bold = new SpannableString("bold");
        bold.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        field.setText("");
        receive(clip(bold), ContentInfo.SOURCE_CLIPBOARD, 0);
        Editable text = field.getText();
        assertEquals(1, text.getSpans(0, text.length(), StyleSpan.class).length);

        field.setText("");
        receive(clip(bold), ContentInfo.SOURCE_CLIPBOARD, ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT);
        text = field.getText();
        assertEquals("bold", text.toString());
        assertEquals(0, text.getSpans(0, text.length(), StyleSpan.class).length);
    }

    @Test
    public void inputMethodContentIsHandedBack() {
        field.setText("keep");
        ContentInfoCompat payload = new ContentInfoCompat(
                new ContentInfo.Builder(clip("x"), ContentInfo.SOURCE_INPUT_METHOD).build());
        // Input-method content is left to the caller: the same object comes back, meaning none of
        // it was consumed.
        assertSame(payload, new TextViewContentReceiver().onReceiveContent(field, payload));
        assertEquals("keep", field.getText().toString());
    }
}
