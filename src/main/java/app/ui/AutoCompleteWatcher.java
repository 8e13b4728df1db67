package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;

import com.fenbevio.android.fenbevio.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/* Updates the style of an autocomplete field when its text changes. */
public final class AutoCompleteWatcher implements TextWatcher {
    public final MainActivity activity;
    public final AutoCompleteTextView textView;
    public AutoCompleteWatcher(MainActivity host, AutoCompleteTextView textView) { this.activity = host; this.textView = textView; }
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        MainActivity host = activity;
        // While keepLineState is set, text changes are ignored completely, so neither field below
        // is checked.
        if (host.keepLineState) {
            return;
        }
        // The before and notification fields are left alone.
        // Both fields must already be assigned. Either one being null ends the call with an
        // exception.
        if (host.autoTextViewBefore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("autoTextViewBefore");
            throw null;
        }
        if (!Intrinsics.areEqual(textView, host.autoTextViewBefore)) {
            AutoCompleteTextView autoTextViewNotification = activity.autoTextViewNotification;
            if (autoTextViewNotification == null) {
                Intrinsics.throwUninitializedPropertyAccessException("autoTextViewNotification");
                throw null;
            }
            if (!Intrinsics.areEqual(textView, autoTextViewNotification)) {
                host.updateFieldStyle(textView);
            }
        }
    }
    @Override public void afterTextChanged(Editable s) {}
}
