package app.ui;

import android.app.Activity;

import com.fenbevio.android.fenbevio.MainActivity;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/* Hands a status reply to StatusUpdater when it has at least 11 entries, otherwise to ResetStateRunnable. */
public final class StatusRequest extends Lambda implements Function1 {
    public final MainActivity activity;
    public final Ref.BooleanRef busy;
    public final Ref.BooleanRef connectFlag;
    public final Ref.BooleanRef retryFlag;
    public final Ref.BooleanRef errorFlag;
    public final Ref.BooleanRef doneFlag;
    public final Activity host;
    public StatusRequest(Ref.BooleanRef busyFlag, Ref.BooleanRef connFlag, Ref.BooleanRef retryFlag,
                  Ref.BooleanRef errorFlag, Ref.BooleanRef doneFlag, MainActivity host,
                  Activity activityHandle) {
        super(1);
        this.host = activityHandle; this.busy = busyFlag; this.activity = host;
        this.connectFlag = connFlag; this.retryFlag = retryFlag;
        this.errorFlag = errorFlag; this.doneFlag = doneFlag;
    }
    @Override public final Object invoke(Object arg) {
        final ArrayList<String> reply = (ArrayList<String>) arg;
        final Integer sizeKnown = reply != null ? reply.size() : null;
        final Ref.BooleanRef temp = doneFlag;
        final MainActivity hostLocal = activity;
        final Activity hostLocal2 = host;
        // There are three outcomes: 11 or more entries go to StatusUpdater, 0 to 10 entries go to
        // ResetStateRunnable with 1, and a null reply goes to ResetStateRunnable with 2.
        if (sizeKnown != null) {
            if (sizeKnown >= 11) {
                final Ref.BooleanRef tempRef = temp;
                final MainActivity hostRef = hostLocal;
                final Ref.BooleanRef connectRef = connectFlag;
                final Ref.BooleanRef retryRef = retryFlag;
                final Ref.BooleanRef errorRef = errorFlag;
                hostLocal2.runOnUiThread(
                        new StatusUpdater(reply, hostRef, connectRef, retryRef,
                                errorRef, sizeKnown, tempRef));
            } else {
                // Fewer than 11 entries.
                hostLocal2.runOnUiThread(new ResetStateRunnable(hostLocal, temp, 1));
            }
        } else {
            hostLocal2.runOnUiThread(new ResetStateRunnable(hostLocal, temp, 2));
        }
        // busy is cleared on every path on the calling thread, while the posted runnable may still
        // be waiting to run on the UI thread.
        busy.element = false;
        return Unit.INSTANCE;
    }
}
