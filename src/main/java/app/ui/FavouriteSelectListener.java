/*
 * Loads a saved favourite into the activity when the user confirms a favourites dialog.
 * favouritesArray holds rows of columnCount slots, and slots 1 to 8 of a row hold country, city,
 * line, departure, destination, notification minutes, minutes before and a lock flag. The chosen
 * row is written into the input fields and read back into the activity's string state. Then the
 * lock icons are refreshed, the timetable state is reset and selectLine runs. keepLineState is
 * raised while fields are written and lowered again before the icon updates and before selectLine.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbevio.android.fenbevio.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class FavouriteSelectListener implements DialogInterface.OnClickListener {
    /**
     * A boxed int shared with the code that built this listener; onClick overwrites it with the
     * chosen row number.
     */
    public final Ref.IntRef index;
    /**
     * One flag per row of favouritesArray; the first true flag picks the row that is loaded.
     */
    public final boolean[] checkedItems;
    public final MainActivity activity;
    /**
     * A flat row-major array: field c of row r sits at r*columnCount + c.
     */
    public final String[] favouritesArray;

    public FavouriteSelectListener(Ref.IntRef index, boolean[] checkedItems, MainActivity activity, String[] favouritesArray) {
        this.index = index;
        this.checkedItems = checkedItems;
        this.activity = activity;
        this.favouritesArray = favouritesArray;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Each captured value is checked first, so a null throws before any activity state
        // changes.
        Ref.IntRef index = this.index;
        Intrinsics.checkNotNullParameter(index, "$index");
        boolean[] checkedItems = this.checkedItems;
        Intrinsics.checkNotNullParameter(checkedItems, "$checkedItems");
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        String[] favouritesArray = this.favouritesArray;
        Intrinsics.checkNotNullParameter(favouritesArray, "$favouritesArray");
        // index.element counts the unchecked rows before the first checked one, which gives that row's
        // number. The branch always returns or throws, so later checks are ignored. With nothing
        // checked, nothing changes.
        index.element = 0;
        for (boolean checked : checkedItems) {
            if (!checked) {
                index.element++;
            } else {
                // notificationPending is cleared and keepLineState raised before any field is
                // written.
                activity.notificationPending = false;
                activity.keepLineState = true;
                // Each late-initialised view is checked just before use. An unset view throws and
                // leaves the earlier writes in place.
                TextView autoTextViewCountry = activity.autoTextViewCountry;
                if (autoTextViewCountry == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewCountry");
                    throw null;
                }
                // For example, with columnCount 9 and the third row (index.element 2), the country is at
                // 2*9+1 = 19.
                autoTextViewCountry.setText(favouritesArray[(index.element * activity.columnCount) + 1]);
                TextView autoTextViewCity = activity.autoTextViewCity;
                if (autoTextViewCity == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewCity");
                    throw null;
                }
                autoTextViewCity.setText(favouritesArray[(index.element * activity.columnCount) + 2]);
                TextView autoTextViewLine = activity.autoTextViewLine;
                if (autoTextViewLine == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewLine");
                    throw null;
                }
                autoTextViewLine.setText(favouritesArray[(index.element * activity.columnCount) + 3]);
                TextView autoTextViewDeparture = activity.autoTextViewDeparture;
                if (autoTextViewDeparture == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewDeparture");
                    throw null;
                }
                autoTextViewDeparture.setText(favouritesArray[(index.element * activity.columnCount) + 4]);
                TextView autoTextViewDestination = activity.autoTextViewDestination;
                if (autoTextViewDestination == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewDestination");
                    throw null;
                }
                autoTextViewDestination.setText(favouritesArray[(index.element * activity.columnCount) + 5]);
                // The activity's strings are taken from the fields just filled, so they match
                // slots 1 to 5 of the chosen row.
                EditText editText = activity.autoTextViewCountry;
                if (editText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewCountry");
                    throw null;
                }
                activity.country = editText.getText().toString();
                EditText editText2 = activity.autoTextViewCity;
                if (editText2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewCity");
                    throw null;
                }
                activity.city = editText2.getText().toString();
                EditText editText3 = activity.autoTextViewLine;
                if (editText3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewLine");
                    throw null;
                }
                activity.line = editText3.getText().toString();
                EditText editText4 = activity.autoTextViewDeparture;
                if (editText4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewDeparture");
                    throw null;
                }
                activity.departure = editText4.getText().toString();
                EditText editText5 = activity.autoTextViewDestination;
                if (editText5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewDestination");
                    throw null;
                }
                activity.destination = editText5.getText().toString();
                TextView autoTextViewNotification = activity.autoTextViewNotification;
                if (autoTextViewNotification == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewNotification");
                    throw null;
                }
                // The raw minutes are written first and then replaced below, either with the
                // suffix added or with an empty string.
                autoTextViewNotification.setText(favouritesArray[(index.element * activity.columnCount) + 6]);
                // For example, a value of 15 is shown as 15, a space and notificationSuffix; an
                // empty value leaves the field empty.
                if (!Intrinsics.areEqual(favouritesArray[(index.element * activity.columnCount) + 6], "")) {
                    String notificationText = favouritesArray[(index.element * activity.columnCount) + 6];
                    String text = notificationText + " " + activity.notificationSuffix;
                    TextView autoTextViewNotification2 = activity.autoTextViewNotification;
                    if (autoTextViewNotification2 != null) {
                        autoTextViewNotification2.setText(text);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("autoTextViewNotification");
                        throw null;
                    }
                } else {
                    TextView autoTextViewNotification3 = activity.autoTextViewNotification;
                    if (autoTextViewNotification3 != null) {
                        autoTextViewNotification3.setText("");
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("autoTextViewNotification");
                        throw null;
                    }
                }
                TextView autoTextViewBefore = activity.autoTextViewBefore;
                if (autoTextViewBefore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewBefore");
                    throw null;
                }
                // Slot 7 fills the before field as stored, with no suffix.
                autoTextViewBefore.setText(favouritesArray[(index.element * activity.columnCount) + 7]);
                // Only the exact string "1" sets lockEnabled; any other value clears it.
                if (Intrinsics.areEqual(favouritesArray[(index.element * activity.columnCount) + 8], "1")) {
                    activity.lockEnabled = true;
                } else {
                    activity.lockEnabled = false;
                }
                // keepLineState is lowered so that both lock icon updates run with it false.
                activity.keepLineState = false;
                activity.updateLockIcon();
                activity.updateLockIconMod1();
                // The list's scroll state is saved into listState before the timetable views are
                // cleared.
                AbsListView absListView = activity.listView;
                if (absListView != null) {
                    // Setting pollRequested makes StatusPollTask end its current wait early and poll
                    // again.
                    activity.listState = absListView.onSaveInstanceState();
                    activity.pollRequested = true;
                    activity.clearTimetableViews();
                    // The alarm message and both line strings are emptied before selectLine runs.
                    activity.initialized = true;
                    activity.alarmMessage = "";
                    activity.currentLine = "";
                    activity.previousLine = "";
                    activity.keepLineState = true;
                    // The loaded minutes count as typed: they set the notification, or an empty field removes it.
                    AutoCompleteTextView autoTextViewNotification4 = activity.autoTextViewNotification;
                    if (autoTextViewNotification4 != null) {
                        activity.updateFieldStyle(autoTextViewNotification4);
                        // keepLineState is raised only around updateFieldStyle and lowered again
                        // before selectLine.
                        activity.keepLineState = false;
                        activity.selectLine();
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewNotification");
                    throw null;
                }
                // A null listView throws after the fields, the lock flag and the icons have
                // already been updated.
                Intrinsics.throwUninitializedPropertyAccessException("listView");
                throw null;
            }
        }
    }
}
