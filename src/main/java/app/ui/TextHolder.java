/*
 * Mutable holder for a single TextView reference, initially null.
 */
package app.ui;

import android.widget.TextView;

public final class TextHolder {
    public TextView textView;
}
