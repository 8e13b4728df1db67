/*
 * Lets a long press on a timetable view hand a TextView to the activity's getTimetableFixed when
 * the input state allows it. The View passed to onLongClick is ignored, and the TextView given at
 * construction is the one used. Each TextView therefore needs its own instance.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.fenbevio.android.fenbevio.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Every mode runs the same check; mode only tells instances apart. getTimetableFixed is called
 * only when all five fields are filled and neither country nor city input is pending. Returning
 * true consumes the long press, so no click follows it.
 */
public final class TimetableLongClickListener implements View.OnLongClickListener {
    /**
     * Picks a branch; the seven branches, cases 0 to 5 and the default, behave the same way.
     */
    public final int mode;
    public final MainActivity activity;
    /**
     * The view passed to getTimetableFixed, whatever view was actually pressed.
     */
    public final TextView textView;

    public TimetableLongClickListener(MainActivity activity, TextView textView, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.textView = textView;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        MainActivity activity = this.activity;
        TextView textView = this.textView;
        switch (this.mode) {
            case 0: {
                // The captured activity and view are checked first, so a null throws before any
                // flag is read.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(textView, "$textViewArrives");
                // The non-short-circuit & reads every flag each time, and the result equals the &&
                // form because reading a field has no side effect.
                if (activity.countryFilled & activity.cityFilled & activity.lineFilled & activity.departureFilled & activity.destinationFilled & !activity.countryInputPending & !activity.cityInputPending) {
                    activity.getTimetableFixed(textView);
                }
                // true is returned whether or not the timetable was requested, so a long press is
                // consumed even when the fields are incomplete.
                return true;
            }
            // Same check and call as case 0.
            case 1: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(textView, "$textViewArrives");
                if (activity.countryFilled & activity.cityFilled & activity.lineFilled & activity.departureFilled & activity.destinationFilled & !activity.countryInputPending & !activity.cityInputPending) {
                    activity.getTimetableFixed(textView);
                }
                return true;
            }
            // Same check and call as case 0.
            case 2: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(textView, "$textViewArrives");
                if (activity.countryFilled & activity.cityFilled & activity.lineFilled & activity.departureFilled & activity.destinationFilled & !activity.countryInputPending & !activity.cityInputPending) {
                    activity.getTimetableFixed(textView);
                }
                return true;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(textView, "$textViewArrives");
                if (activity.countryFilled & activity.cityFilled & activity.lineFilled & activity.departureFilled & activity.destinationFilled & !activity.countryInputPending & !activity.cityInputPending) {
                    activity.getTimetableFixed(textView);
                }
                return true;
            }
            case 4: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(textView, "$textViewArrives");
                if (activity.countryFilled & activity.cityFilled & activity.lineFilled & activity.departureFilled & activity.destinationFilled & !activity.countryInputPending & !activity.cityInputPending) {
                    activity.getTimetableFixed(textView);
                }
                return true;
            }
            case 5: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(textView, "$textViewArrives");
                if (activity.countryFilled & activity.cityFilled & activity.lineFilled & activity.departureFilled & activity.destinationFilled & !activity.countryInputPending & !activity.cityInputPending) {
                    activity.getTimetableFixed(textView);
                }
                return true;
            }
            // Reached for mode 6 and for any other value not listed above.
            default: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(textView, "$textViewArrives");
                if (activity.countryFilled & activity.cityFilled & activity.lineFilled & activity.departureFilled & activity.destinationFilled & !activity.countryInputPending & !activity.cityInputPending) {
                    activity.getTimetableFixed(textView);
                }
                return true;
            }
        }
    }
}
