package app.ui;

import android.app.Activity;

import com.fenbevio.android.fenbevio.MainActivity;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

/* Posts a list reply with at least two entries to the UI thread. */
public final class ListDataHandler extends Lambda implements Function1 {
    public final MainActivity activity;
    public final int offset;
    public final Activity host;
    public ListDataHandler(int offset, MainActivity activity, Activity host) { super(1); this.host = host; this.activity = activity; this.offset = offset; }
    @Override public final Object invoke(Object arg) {
        final ArrayList<String> result = (ArrayList<String>) arg;
        final Integer size = result != null ? result.size() : null;
        // A null reply or one with fewer than 2 entries is dropped, because ListDataUpdater always
        // reads slots 0 and 1. The offset is passed on to ListDataUpdater.
        if (size == null || size < 2) {
            return Unit.INSTANCE;
        }
        host.runOnUiThread(new ListDataUpdater(result, activity, size, offset));
        return Unit.INSTANCE;
    }
}
