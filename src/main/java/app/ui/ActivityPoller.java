/*
 * Runs one of three background tasks for MainActivity, chosen by mode: a single 5-second delay, or
 * a loop that wakes every 2 seconds while activityAlive is set. Each task posts a UiUpdate to the
 * activity's UI thread when its MainActivity flags call for it. The loops only read flags that
 * other code sets, so they act as polling watchers. run() sleeps, so it belongs on a worker
 * thread.
 */
package app.ui;

import android.app.Activity;

import com.fenbevio.android.fenbevio.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityPoller implements Runnable {
    // Selects which polling task run() performs
    public final int mode;

    public final MainActivity mainActivity;

    public final Activity activity;

    /**
     * Always selects mode 0, the one-shot delayed update; its arguments come in a different order
     * from the three-argument constructor.
     */
    public ActivityPoller(Activity activity, MainActivity mainActivity) {
        this.mode = 0;
        this.activity = activity;
        this.mainActivity = mainActivity;
    }

    /**
     * Any mode other than 0 or 1 runs the default loop in run().
     */
    public ActivityPoller(int mode, MainActivity mainActivity, Activity activity) {
        this.mode = mode;
        this.mainActivity = mainActivity;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            switch (this.mode) {

                case 0: {
                    MainActivity mainActivity = this.mainActivity;
                    Activity activity = this.activity;
                    // Each check throws NullPointerException before any sleep if the task was
                    // built with a null argument.
                    Intrinsics.checkNotNullParameter(activity, "$activity");
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    Thread.sleep(5000L);
                    activity.runOnUiThread(new UiUpdate(mainActivity, 4));
                    return;
                }

                case 1: {
                    MainActivity mainActivity = this.mainActivity;
                    Activity activity = this.activity;
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    Intrinsics.checkNotNullParameter(activity, "$activity");
                    // activityAlive is read only before each sleep, so after it clears the loop
                    // can still sleep up to 2 s and post one more update.
                    while (mainActivity.activityAlive.get()) {
                        Thread.sleep(2000L);
                        // The non-short-circuit & reads all three flags, and the code-2 update is
                        // posted again every 2 s for as long as all stay true.
                        if (mainActivity.cityPrompted & mainActivity.countryInputPending & mainActivity.inputReady) {
                            activity.runOnUiThread(new UiUpdate(mainActivity, 2));
                        }
                    }
                    return;
                }

                default: {
                    MainActivity mainActivity = this.mainActivity;
                    Activity activity = this.activity;
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    Intrinsics.checkNotNullParameter(activity, "$activity");
                    while (mainActivity.activityAlive.get()) {
                        Thread.sleep(2000L);
                        if (mainActivity.cityInputPending) {
                            activity.runOnUiThread(new UiUpdate(mainActivity, 5));
                        }
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            // InterruptedException from a sleep lands here and is rethrown unchecked, which ends
            // the task.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as InterruptedException without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast throws the original throwable unchanged; the RuntimeException return
        // type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
