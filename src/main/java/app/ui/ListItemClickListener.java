/*
 * Handles a tap on a line in a list dialog for MainActivity. Mode 0 stores the tapped line and
 * calls selectLine; any other mode writes it into autoTextViewLine and resets timetable state.
 * Both then dismiss the dialog. The dialog is read from a Ref.ObjectRef holder at click time, so
 * it can be assigned after this listener is built, but it must be set before the first click.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenbevio.android.fenbevio.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    // Selects what a click on a line does
    public final int mode;

    public final MainActivity mainActivity;

    public final String[] lines;

    public final Ref.ObjectRef dialog;

    /**
     * The same lines array must back the list's rows, because position indexes it directly.
     */
    public ListItemClickListener(MainActivity mainActivity, String[] lines, Ref.ObjectRef dialog, int mode) {
        this.mode = mode;
        this.mainActivity = mainActivity;
        this.lines = lines;
        this.dialog = dialog;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (this.mode) {

            case 0: {
                MainActivity mainActivity = this.mainActivity;
                String[] linesArray = this.lines;
                Ref.ObjectRef dialog = this.dialog;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(linesArray, "$linesArray");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                // String.valueOf turns a null entry into the text null; an out-of-range position
                // throws.
                mainActivity.line = String.valueOf(linesArray[position]);
                mainActivity.selectLine();
                AlertDialog alertDialog = (AlertDialog) dialog.element;
                // If the holder is still empty, line and selectLine have already taken effect
                // before the Kotlin uninitialized-property error is thrown.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    // throw null is never reached because the call above always throws; it only
                    // ends the branch for flow analysis.
                    throw null;
                }
            }

            default: {
                MainActivity mainActivity = this.mainActivity;
                String[] linesArray = this.lines;
                Ref.ObjectRef dialog = this.dialog;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(linesArray, "$linesArray");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                // Clearing lineFilled, and setting initialized below, both end the wait in
                // StatusUpdater's mode-0 loop, so picking a line leads to a fresh request.
                mainActivity.lineFilled = false;
                TextView textView = mainActivity.autoTextViewLine;
                // If the view was never bound, lineFilled has already been cleared when this
                // throws.
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewLine");
                    throw null;
                }
                textView.setText(linesArray[position]);
                AlertDialog alertDialog = (AlertDialog) dialog.element;
                if (alertDialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                } else {
                    alertDialog.dismiss();
                    // Views are cleared only after the dialog is dismissed, and initialized is set
                    // last.
                    mainActivity.clearTimetableViews();
                    mainActivity.initialized = true;
                    return;
                }
            }
        }
    }
}
