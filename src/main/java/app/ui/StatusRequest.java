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
    public final Ref.BooleanRef first;
    public final Ref.BooleanRef valid;
    public final Ref.BooleanRef foundTrigger;
    public final Ref.BooleanRef enable2;
    public final Ref.BooleanRef cleared;
    public final Activity host;
    public StatusRequest(Ref.BooleanRef first, Ref.BooleanRef valid, Ref.BooleanRef foundTrigger,
                  Ref.BooleanRef enable2, Ref.BooleanRef cleared, MainActivity activity,
                  Activity host) {
        super(1);
        this.host = host; this.first = first; this.activity = activity;
        this.valid = valid; this.foundTrigger = foundTrigger;
        this.enable2 = enable2; this.cleared = cleared;
    }
    @Override public final Object invoke(Object arg) {
        final ArrayList<String> reply = (ArrayList<String>) arg;
        final Integer size = reply != null ? reply.size() : null;
        // There are three outcomes: 11 or more entries go to StatusUpdater, 0 to 10 entries go to
        // ResetStateRunnable with 1, and a null reply goes to ResetStateRunnable with 2.
        if (size != null) {
            if (size >= 11) {
                host.runOnUiThread(
                        new StatusUpdater(reply, activity, valid, foundTrigger,
                                enable2, size, cleared));
            } else {
                // Fewer than 11 entries.
                host.runOnUiThread(new ResetStateRunnable(activity, cleared, 1));
            }
        } else {
            host.runOnUiThread(new ResetStateRunnable(activity, cleared, 2));
        }
        // first is cleared on every path on the calling thread, while the posted runnable may still
        // be waiting to run on the UI thread.
        first.element = false;
        return Unit.INSTANCE;
    }
}
