// Stands in for androidx.appcompat.app.AlertDialog.Builder with its AlertController.AlertParams (params).
// create() builds a framework android.app.AlertDialog from the params.
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogBuilder {

    public final AlertParams params;

    public AlertDialogBuilder(Context context) {
        this.params = new AlertParams(context);
    }

    // The framework leaves out a button without text and an icon with id 0.
    public AlertDialog create() {
        return new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveButtonText, params.positiveButtonListener)
                .setNegativeButton(params.negativeButtonText, params.negativeButtonListener)
                .setIcon(params.iconId)
                .create();
    }

    public static class AlertParams {

        public final Context context;
        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public int iconId;

        public AlertParams(Context context) {
            this.context = context;
        }
    }
}
