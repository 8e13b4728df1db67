/*
 * Keeps hints and the notification field's text in step with focus for the one MainActivity field
 * this listener was created for. Each change first sets notificationPending and dialogShown.
 * Unless keepLineState is set, the code then identifies the field by comparing it with the
 * activity's country, city, line, departure, destination, before and notification views. Gaining
 * focus shows plain hints and turns the notification text back into a bare number. Losing focus
 * adds a long-click note to empty route hints and rewrites the notification number with an upper
 * limit and a suffix. updateFieldStyle closes some of these paths.
 */
package app.ui;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbevio.android.fenbevio.MainActivity;
import com.fenbevio.android.fenbevio.R;
import com.google.android.material.textfield.TextInputLayout;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    /**
     * Shared activity whose flags, hint strings and views are read and written on every focus
     * change.
     */
    public final MainActivity activity;
    /**
     * The field this listener belongs to; onFocusChange compares it with each of the activity's
     * fields to find which one it is.
     */
    public final AutoCompleteTextView autoCompleteView;

    public FocusChangeHandler(MainActivity activity, AutoCompleteTextView autoCompleteView) {
        this.activity = activity;
        this.autoCompleteView = autoCompleteView;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        MainActivity activity = this.activity;
        AutoCompleteTextView autoCompleteTextView = this.autoCompleteView;
        // The two flags always take opposite values and are set before the keepLineState check, so
        // they track focus even when the rest is skipped.
        if (hasFocus) {
            activity.notificationPending = false;
            activity.dialogShown = true;
        } else {
            activity.notificationPending = true;
            activity.dialogShown = false;
        }

        // With keepLineState set, hints, text and style stay as they are.
        if (activity.keepLineState) {
            return;
        }

        // Only the before and country layouts pass through checkNotNullExpressionValue, which
        // throws if the view is missing; the other four are cast as found and used only when their
        // field matches.
        View findViewById = activity.findViewById(R.id.textInputLayoutBefore);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        TextInputLayout beforeLayout = (TextInputLayout) findViewById;
        View findViewById2 = activity.findViewById(R.id.textInputLayoutCountry);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        TextInputLayout countryLayout = (TextInputLayout) findViewById2;
        TextInputLayout cityLayout = (TextInputLayout) activity.findViewById(R.id.textInputLayoutCity);
        TextInputLayout lineLayout = (TextInputLayout) activity.findViewById(R.id.textInputLayoutLine);
        TextInputLayout departureLayout = (TextInputLayout) activity.findViewById(R.id.textInputLayoutDeparture);
        TextInputLayout destinationLayout = (TextInputLayout) activity.findViewById(R.id.textInputLayoutDestination);
        // Stays empty unless the notification text contains a space.
        String notificationText = "";
        if (hasFocus) {
            // Gaining focus clears focusReleased and the two about flags; losing focus sets only
            // focusReleased back.
            activity.focusReleased = false;
            activity.aboutPending = false;
            activity.aboutLoading = false;
            // The chain stops at the first match, so at most one route hint changes, and a
            // lateinit view further down is read only when the earlier ones did not match; reading
            // one that is unset throws UninitializedPropertyAccessException.
            AutoCompleteTextView autoCompleteTextView2 = activity.autoTextViewCountry;
            if (autoCompleteTextView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("autoTextViewCountry");
                throw null;
            }
            if (autoCompleteTextView.equals(autoCompleteTextView2)) {
                // On focus the hint is the plain text, dropping any long-click note added when the
                // field was left empty.
                countryLayout.setHint(activity.countryHint);
            } else {
                AutoCompleteTextView autoCompleteTextView3 = activity.autoTextViewCity;
                if (autoCompleteTextView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewCity");
                    throw null;
                }
                if (autoCompleteTextView.equals(autoCompleteTextView3)) {
                    cityLayout.setHint(activity.cityHint);
                } else {
                    AutoCompleteTextView autoCompleteTextView4 = activity.autoTextViewLine;
                    if (autoCompleteTextView4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("autoTextViewLine");
                        throw null;
                    }
                    if (autoCompleteTextView.equals(autoCompleteTextView4)) {
                        lineLayout.setHint(activity.lineHint);
                    } else {
                        AutoCompleteTextView autoCompleteTextView5 = activity.autoTextViewDeparture;
                        if (autoCompleteTextView5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("autoTextViewDeparture");
                            throw null;
                        }
                        if (autoCompleteTextView.equals(autoCompleteTextView5)) {
                            departureLayout.setHint(activity.departureHint);
                        } else {
                            AutoCompleteTextView autoCompleteTextView6 = activity.autoTextViewDestination;
                            if (autoCompleteTextView6 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("autoTextViewDestination");
                                throw null;
                            }
                            if (autoCompleteTextView.equals(autoCompleteTextView6)) {
                                destinationLayout.setHint(activity.destinationHint);
                            }
                        }
                    }
                }
            }
            // The before and notification checks come after the route chain, so autoTextViewBefore
            // must be set for every focus gain that gets this far.
            AutoCompleteTextView autoCompleteTextView7 = activity.autoTextViewBefore;
            if (autoCompleteTextView7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("autoTextViewBefore");
                throw null;
            }
            if (autoCompleteTextView.equals(autoCompleteTextView7)) {
                // The before field gets beforeHintFilled on focus whatever its text, and gets
                // beforeEmptyHint back on loss only when empty.
                beforeLayout.setHint(activity.beforeHintFilled);
            } else {
                AutoCompleteTextView autoCompleteTextView8 = activity.autoTextViewNotification;
                if (autoCompleteTextView8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewNotification");
                    throw null;
                }
                if (autoCompleteTextView.equals(autoCompleteTextView8)) {
                    // The number, space and suffix form written on focus loss is reduced back to
                    // its number here, so the user edits only digits.
                    EditText editText = activity.autoTextViewNotification;
                    if (editText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("autoTextViewNotification");
                        throw null;
                    }
                    // An empty notification field is left alone.
                    if (!Intrinsics.areEqual(editText.getText().toString(), "")) {
                        EditText editText2 = activity.autoTextViewNotification;
                        if (editText2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("autoTextViewNotification");
                            throw null;
                        }
                        // Unless this check passes, notificationText stays "" and the field is cleared.
                        // When it passes, the text becomes its first space-separated word ("15 min"
                        // gives "15").
                        if (StringsKt.contains(editText2.getText().toString(), " ", false)) {
                            EditText editText3 = activity.autoTextViewNotification;
                            if (editText3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("autoTextViewNotification");
                                throw null;
                            }
                            notificationText = StringsKt.split(editText3.getText().toString(), new String[]{" "}, false, 0).get(0);
                        }
                        TextView textView = activity.autoTextViewNotification;
                        if (textView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("autoTextViewNotification");
                            throw null;
                        }
                        textView.setText(notificationText);
                    }
                }
            }
            AutoCompleteTextView autoCompleteTextView9 = activity.autoTextViewBefore;
            if (autoCompleteTextView9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("autoTextViewBefore");
                throw null;
            }
            // Gaining focus on the before or notification field ends here without
            // updateFieldStyle; any other field falls through to it with itself as the argument.
            if (autoCompleteTextView.equals(autoCompleteTextView9)) {
                return;
            }
            AutoCompleteTextView autoCompleteTextView10 = activity.autoTextViewNotification;
            if (autoCompleteTextView10 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("autoTextViewNotification");
                throw null;
            }
            if (autoCompleteTextView.equals(autoCompleteTextView10)) {
                return;
            }
        } else {
            // focusReleased is set before anything else on loss, even when the field matches none
            // of the views.
            activity.focusReleased = true;
            AutoCompleteTextView autoCompleteTextView11 = activity.autoTextViewCountry;
            if (autoCompleteTextView11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("autoTextViewCountry");
                throw null;
            }
            if (autoCompleteTextView.equals(autoCompleteTextView11)) {
                EditText editText4 = activity.autoTextViewCountry;
                if (editText4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewCountry");
                    throw null;
                }
                if (Intrinsics.areEqual(editText4.getText().toString(), "")) {
                    // Only an empty field gets the note, made of the hint, two spaces and the
                    // long-click text in parentheses: hint Country and text hold give "Country
                    // (hold)". A field with text keeps its current hint.
                    countryLayout.setHint(activity.countryHint + "  (" + activity.longClickText + ")");
                }
            } else {
                AutoCompleteTextView autoCompleteTextView12 = activity.autoTextViewCity;
                if (autoCompleteTextView12 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewCity");
                    throw null;
                }
                if (autoCompleteTextView.equals(autoCompleteTextView12)) {
                    EditText editText5 = activity.autoTextViewCity;
                    if (editText5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("autoTextViewCity");
                        throw null;
                    }
                    if (Intrinsics.areEqual(editText5.getText().toString(), "")) {
                        cityLayout.setHint(activity.cityHint + "  (" + activity.longClickText + ")");
                    }
                } else {
                    AutoCompleteTextView autoCompleteTextView13 = activity.autoTextViewLine;
                    if (autoCompleteTextView13 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("autoTextViewLine");
                        throw null;
                    }
                    if (autoCompleteTextView.equals(autoCompleteTextView13)) {
                        EditText editText6 = activity.autoTextViewLine;
                        if (editText6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("autoTextViewLine");
                            throw null;
                        }
                        if (Intrinsics.areEqual(editText6.getText().toString(), "")) {
                            lineLayout.setHint(activity.lineHint + "  (" + activity.longClickText + ")");
                        }
                    } else {
                        AutoCompleteTextView autoCompleteTextView14 = activity.autoTextViewDeparture;
                        if (autoCompleteTextView14 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("autoTextViewDeparture");
                            throw null;
                        }
                        if (autoCompleteTextView.equals(autoCompleteTextView14)) {
                            EditText editText7 = activity.autoTextViewDeparture;
                            if (editText7 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("autoTextViewDeparture");
                                throw null;
                            }
                            if (Intrinsics.areEqual(editText7.getText().toString(), "")) {
                                departureLayout.setHint(activity.departureHint + "  (" + activity.longClickText + ")");
                            }
                        } else {
                            AutoCompleteTextView autoCompleteTextView15 = activity.autoTextViewDestination;
                            if (autoCompleteTextView15 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("autoTextViewDestination");
                                throw null;
                            }
                            if (autoCompleteTextView.equals(autoCompleteTextView15)) {
                                EditText editText8 = activity.autoTextViewDestination;
                                if (editText8 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewDestination");
                                    throw null;
                                }
                                if (Intrinsics.areEqual(editText8.getText().toString(), "")) {
                                    destinationLayout.setHint(activity.destinationHint + "  (" + activity.longClickText + ")");
                                }
                            }
                        }
                    }
                }
            }
            AutoCompleteTextView autoCompleteTextView16 = activity.autoTextViewBefore;
            if (autoCompleteTextView16 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("autoTextViewBefore");
                throw null;
            }
            if (autoCompleteTextView.equals(autoCompleteTextView16)) {
                EditText editText9 = activity.autoTextViewBefore;
                if (editText9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewBefore");
                    throw null;
                }
                // idleFlag is set whenever the before field loses focus, empty or not.
                if (Intrinsics.areEqual(editText9.getText().toString(), "")) {
                    beforeLayout.setHint(activity.beforeEmptyHint);
                }
                activity.idleFlag = true;
            } else {
                AutoCompleteTextView autoCompleteTextView17 = activity.autoTextViewNotification;
                if (autoCompleteTextView17 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewNotification");
                    throw null;
                }
                if (autoCompleteTextView.equals(autoCompleteTextView17)) {
                    EditText editText10 = activity.autoTextViewNotification;
                    if (editText10 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("autoTextViewNotification");
                        throw null;
                    }
                    String text = editText10.getText().toString();
                    // Empty text is left as it is and gets no suffix.
                    if (!Intrinsics.areEqual(text, "")) {
                        try {
                            // Integer.parseInt accepts an optional sign and digits only. With
                            // maxNotificationMinutes 60, "90" becomes 60 followed by a space and
                            // notificationSuffix, while "45" stays 45; "-5" parses and is kept,
                            // since only the upper limit is applied.
                            int minutes = Integer.parseInt(text);
                            int maxMinutes = activity.maxNotificationMinutes;
                            String minutesText;
                            if (minutes > maxMinutes) {
                                minutesText = String.valueOf(maxMinutes);
                            } else {
                                minutesText = String.valueOf(minutes);
                            }
                            text = minutesText + " " + activity.notificationSuffix;
                            TextView textView2 = activity.autoTextViewNotification;
                            if (textView2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("autoTextViewNotification");
                                throw null;
                            }
                            textView2.setText(text);
                        } catch (NumberFormatException unused) {
                            TextView textView3 = activity.autoTextViewNotification;
                            if (textView3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("autoTextViewNotification");
                                throw null;
                            }
                            textView3.setText("");
                        }
                    }
                }
            }
            AutoCompleteTextView autoCompleteTextView18 = activity.autoTextViewNotification;
            if (autoCompleteTextView18 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("autoTextViewNotification");
                throw null;
            }
            // On loss, styling happens only when the field that lost focus is the notification or
            // before field; all others return here.
            if (!autoCompleteTextView.equals(autoCompleteTextView18)) {
                AutoCompleteTextView autoCompleteTextView19 = activity.autoTextViewBefore;
                if (autoCompleteTextView19 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewBefore");
                    throw null;
                }
                if (!autoCompleteTextView.equals(autoCompleteTextView19)) {
                    return;
                }
            }
            // The parameter is reused to point at the notification view, so leaving the before
            // field restyles the notification field rather than itself.
            autoCompleteTextView = activity.autoTextViewNotification;
            if (autoCompleteTextView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("autoTextViewNotification");
                throw null;
            }
        }
        // Gaining focus styles the field itself; losing focus styles the notification field.
        activity.updateFieldStyle(autoCompleteTextView);
    }
}
