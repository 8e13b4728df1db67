/*
 * A Runnable whose mode picks one of six jobs on the shared activity. Mode 0 loops every 500 ms
 * while the activity is alive and clears the dialog and permission-wait flags once the city prompt
 * has happened. Mode 1 prepares a Looper, waits a second, cancels the alarm and then runs the
 * loop. Modes 2 and the default clear the alarm and line strings and then reload countries or
 * refresh the data. Mode 3 updates the loaded state and the ad and timetable visibility, and mode
 * 4 resets a scheduled alarm when no search is running.
 */
package app.ui;

import android.os.Looper;
import android.widget.AutoCompleteTextView;

import com.fenbevio.android.fenbevio.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class UiUpdate implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public UiUpdate(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            MainActivity activity = this.activity;

            switch (this.mode) {
                case 0: {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    while (activity.activityAlive.get()) {
                        // The sleep comes before each check, so the flags are cleared up to 500 ms
                        // after both become true.
                        Thread.sleep(500);
                        if (activity.cityPrompted && activity.isDialogShown) {
                            activity.isWaitingForPermission = false;
                            activity.isDialogShown = false;
                        }
                    }
                    return;
                }
                case 1: {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // Looper.prepare throws if this thread already has a Looper, so mode 1 needs a
                    // thread that has none.
                    Looper.prepare();
                    Thread.sleep(1000);
                    activity.cancelAlarm();
                    // Looper.loop blocks until the looper quits, so run does not return before
                    // then.
                    Looper.loop();
                    return;
                }
                case 2: {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.alarmMessage = "";
                    activity.currentLine = "";
                    activity.previousLine = "";
                    activity.fetchCountries();
                    // keepLineState is raised only while the country field style is updated.
                    activity.keepLineState = true;
                    AutoCompleteTextView autoComplete = activity.autoTextViewCountry;
                    if (autoComplete != null) {
                        activity.updateFieldStyle(autoComplete);
                        activity.keepLineState = false;
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("autoTextViewCountry");
                    throw null;
                }
                case 3: {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // Only display mode 0 clears loadCompleted and adAllowed before the visibility
                    // updates.
                    if (activity.displayMode == 0) {
                        activity.loadCompleted = false;
                        activity.adAllowed = false;
                    }
                    activity.syncLoadedState();
                    activity.updateAdVisibility();
                    activity.updateTimetableVisibility();
                    return;
                }
                case 4: {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // The alarm flag is cleared and the locate button reset only when no search is
                    // in progress.
                    if (!activity.searchInProgress & activity.alarmScheduled) {
                        activity.alarmScheduled = false;
                        activity.updateLocateButton(false);
                        return;
                    }
                    return;
                }
                default: {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.alarmMessage = "";
                    activity.currentLine = "";
                    activity.previousLine = "";
                    // Same string reset as mode 2, followed by refreshData instead of
                    // fetchCountries.
                    activity.refreshData();
                }
            }
        } catch (InterruptedException e) {
            // Only modes 0 and 1 call Thread.sleep, so only they can reach this path.
            throw sneakyThrow(e);
        }
    }

    // Rethrows the checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
