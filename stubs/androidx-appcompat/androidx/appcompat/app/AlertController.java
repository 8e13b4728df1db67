// Stands in for androidx.appcompat.app.AlertController, only for its AlertParams: what AlertDialog.Builder
// collects. AlertController is package-private in androidx, public here.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertController {

    public static class AlertParams {

        public final Context mContext;
        public CharSequence mTitle;
        public CharSequence mMessage;
        public CharSequence mPositiveButtonText;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public CharSequence mNegativeButtonText;
        public DialogInterface.OnClickListener mNegativeButtonListener;
        public int mIconId;

        public AlertParams(Context context) {
            this.mContext = context;
        }
    }
}
