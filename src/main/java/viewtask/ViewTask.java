package viewtask;

import android.view.View;
import android.widget.TextView;

/**
 * Runnable whose work is chosen by its kind; kind 1 hides the label, the first half of a blink.
 */
public final class ViewTask implements Runnable {

    public final TextView view;

    public final int kind;

    public ViewTask(TextView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
