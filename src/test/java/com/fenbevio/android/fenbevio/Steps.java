package com.fenbevio.android.fenbevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import org.robolectric.shadows.ShadowDialog;

/** Dialog steps of the job tests. */
final class Steps {

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the latest dialog; the dialog hands the click on through the main looper. */
    static AlertDialog click(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog();
    }
}
