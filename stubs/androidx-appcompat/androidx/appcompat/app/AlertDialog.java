// Stands in for androidx.appcompat.app.AlertDialog, only for its Builder with the AlertController.AlertParams (P).
// P is private in androidx, public here; create() builds a framework android.app.AlertDialog from the params, where
// androidx's returns its own AlertDialog.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {

    public static class Builder {

        public final AlertController.AlertParams P;

        public Builder(Context context) {
            this.P = new AlertController.AlertParams(context);
        }

        // The framework leaves out a button without text and an icon with id 0.
        public android.app.AlertDialog create() {
            return new android.app.AlertDialog.Builder(P.mContext)
                    .setTitle(P.mTitle)
                    .setMessage(P.mMessage)
                    .setPositiveButton(P.mPositiveButtonText, P.mPositiveButtonListener)
                    .setNegativeButton(P.mNegativeButtonText, P.mNegativeButtonListener)
                    .setIcon(P.mIconId)
                    .create();
        }
    }
}
