/*
 * Resets the activity's timetable state, choosing which flags to clear by kind. It clears the
 * timetable views at most once per shared BooleanRef. Several runnables can share one cleared
 * flag, so only the first one to run performs the view reset. Kind 0 clears loadCompleted only in
 * display mode 0; every other kind clears both loadCompleted and adAllowed.
 */
package app.ui;

import com.fenbevio.android.fenbevio.MainActivity;

import kotlin.jvm.internal.Ref;

/**
 * Reset state
 */
public final class ResetStateRunnable implements Runnable {

    public final int kind;

    public final MainActivity mainActivity;
    /**
     * This is a shared latch: once it is true, whether set by this or another runnable, the view
     * reset is skipped.
     */
    public final Ref.BooleanRef cleared;


    public ResetStateRunnable(MainActivity mainActivity, Ref.BooleanRef cleared, int kind) {
        super();
        this.kind = kind;
        this.mainActivity = mainActivity;
        this.cleared = cleared;
    }

    @Override
    public final void run() {
        final Ref.BooleanRef cleared = this.cleared;
        final MainActivity mainActivity = this.mainActivity;
        switch (kind) {
            case 0: {
                final int displayMode = mainActivity.displayMode;
                if (displayMode == 0) {
                    mainActivity.loadCompleted = false;
                }
                // The flags are changed before this sequence, so syncLoadedState and the
                // visibility updates see the new values.
                if (!cleared.element) {
                    cleared.element = true;
                    mainActivity.clearTimetableViews();
                    mainActivity.syncLoadedState();
                    mainActivity.updateAdVisibility();
                    mainActivity.updateTimetableVisibility();
                }
                return;
            }
            case 1: {
                mainActivity.loadCompleted = false;
                mainActivity.adAllowed = false;
                if (!cleared.element) {
                    cleared.element = true;
                    mainActivity.clearTimetableViews();
                    mainActivity.syncLoadedState();
                    mainActivity.updateAdVisibility();
                    mainActivity.updateTimetableVisibility();
                }
                return;
            }
            default: {
                mainActivity.loadCompleted = false;
                mainActivity.adAllowed = false;
                if (!cleared.element) {
                    cleared.element = true;
                    mainActivity.clearTimetableViews();
                    mainActivity.syncLoadedState();
                    mainActivity.updateAdVisibility();
                    mainActivity.updateTimetableVisibility();
                }
                return;
            }
        }
    }

}
