/*
 * Ignores every item toggle in a multi-choice list dialog, while the dialog itself still tracks
 * which rows are checked.
 */
package app.ui;

import android.content.DialogInterface;

public final class EmptyMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public EmptyMultiChoiceListener() {
    }

    @Override // android.content.DialogInterface.OnMultiChoiceClickListener
    public final void onClick(DialogInterface dialogInterface, int i, boolean z) {
    }
}
