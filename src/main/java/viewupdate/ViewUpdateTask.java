package viewupdate;

import android.view.View;
import android.widget.TextView;

import com.fenbevio.android.fenbevio.MainActivity;
import com.fenbevio.android.fenbevio.R;

/**
 * Runnable whose work is chosen by its kind; kind 1 shows the label again in the text colour of
 * the activity's theme, the second half of a blink.
 */
public final class ViewUpdateTask implements Runnable {

    public final TextView view;

    public final int kind;

    public final MainActivity activity;

    public ViewUpdateTask(TextView view, int kind, MainActivity activity) {
        this.view = view;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            // dark-mode or light-mode text colour
            view.setTextColor(activity.getColor(activity.darkMode ? R.color.text_dark_mode : R.color.text_light_mode));
            view.setVisibility(View.VISIBLE);
        }
    }
}
