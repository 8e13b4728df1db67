package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenbevio.android.fenbevio.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stores the clicked position and reloads the timetable when the line has a fixed timetable.
 */
public final class TimetableItemClickListener implements AdapterView.OnItemClickListener {

    public final MainActivity activity;

    public TimetableItemClickListener(MainActivity mainActivity) {
        super();
        activity = mainActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        {
            // The position is stored on every click, but the timetable reloads only when the line's
            // reply set the fixed-timetable flag (hasFixedTimetable).
            activity.indexMod1 = position;
            if (activity.hasFixedTimetable) {
                TextView textView = activity.textViewLineMod1;
                if (textView == null) {
                    // throwUninitializedPropertyAccessException is expected to throw. throw null ensures that no path
                    // continues with a null view.
                    Intrinsics.throwUninitializedPropertyAccessException("textViewLineMod1");
                    throw null;
                }
                activity.getTimetableFixed(textView);
            }
        }
    }

}
