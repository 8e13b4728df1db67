package app.ui;

import com.fenbevio.android.fenbevio.MainActivity;

import java.util.ArrayList;

/* Hands a status reply to StatusUpdater when it has at least 11 entries, otherwise to UiRunnable. */
public final class StatusRequest extends H2.e_2 implements G2.l_2 {
    public final MainActivity activity;
    public final H2.g busy;
    public final H2.g connectFlag;
    public final H2.g retryFlag;
    public final H2.g errorFlag;
    public final H2.g doneFlag;
    public final f.f_2 host;
    public StatusRequest(H2.g busyFlag, H2.g connFlag, H2.g retryFlag,
                  H2.g errorFlag, H2.g doneFlag, MainActivity host,
                  f.f_2 activityHandle) {
        super(1);
        this.host = activityHandle; this.busy = busyFlag; this.activity = host;
        this.connectFlag = connFlag; this.retryFlag = retryFlag;
        this.errorFlag = errorFlag; this.doneFlag = doneFlag;
    }
    @Override public final Object h(Object arg) {
        final ArrayList<String> reply = (ArrayList<String>) arg;
        final Integer sizeKnown = reply != null ? reply.size() : null;
        final H2.g temp = doneFlag;
        final MainActivity hostLocal = activity;
        final f.f_2 hostLocal2 = host;
        // There are three outcomes: 11 or more entries go to StatusUpdater, 0 to 10 entries go to
        // UiRunnable with 1, and a null reply goes to UiRunnable with 2.
        if (sizeKnown != null) {
            if (sizeKnown >= 11) {
                final H2.g tempRef = temp;
                final MainActivity hostRef = hostLocal;
                final H2.g connectRef = connectFlag;
                final H2.g retryRef = retryFlag;
                final H2.g errorRef = errorFlag;
                hostLocal2.runOnUiThread(
                        new StatusUpdater(reply, hostRef, connectRef, retryRef,
                                errorRef, sizeKnown, tempRef));
            } else {
                // Fewer than 11 entries.
                hostLocal2.runOnUiThread(new UiRunnable(hostLocal, temp, 1));
            }
        } else {
            hostLocal2.runOnUiThread(new UiRunnable(hostLocal, temp, 2));
        }
        // busy is cleared on every path on the calling thread, while the posted runnable may still
        // be waiting to run on the UI thread.
        busy.f = false;
        return x2.f_2.c;
    }
}
