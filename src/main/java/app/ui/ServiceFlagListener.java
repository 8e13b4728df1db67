/*
 * On a dialog click, clears the warning flag of the first empty field, checking country, city,
 * line, departure and destination in that order. When all five are filled and checked is false, it
 * sets showWarningBell instead. At most one flag changes per click.
 */
package app.ui;

import android.content.DialogInterface;

import com.fenbevio.android.fenbevio.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ServiceFlagListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    /**
     * Only read when all five fields are filled.
     */
    public final boolean checked;

    public ServiceFlagListener(MainActivity activity, boolean checked) {
        this.activity = activity;
        this.checked = checked;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        if (!activity.countryFilled) {
            activity.showWarningCountry = false;
        } else if (!activity.cityFilled) {
            activity.showWarningCity = false;
        } else if (!activity.lineFilled) {
            activity.showWarningLine = false;
        } else if (!activity.departureFilled) {
            activity.showWarningDeparture = false;
        } else if (!activity.destinationFilled) {
            activity.showWarningDestination = false;
        } else if (!checked) {
            activity.showWarningBell = true;
        }
    }
}
