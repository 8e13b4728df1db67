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
    public final int index;
    public final Activity host;
    public ListDataHandler(int diff, MainActivity host, Activity activityHandle) { super(1); this.host = activityHandle; this.activity = host; this.index = diff; }
    @Override public final Object invoke(Object result) {
        final ArrayList<String> result2 = (ArrayList<String>) result;
        final Integer datasize2 = result2 != null ? result2.size() : null;
        // A null reply or one with fewer than 2 entries is dropped, because ListDataUpdater always
        // reads slots 0 and 1. The index field is passed on as the record offset.
        if (datasize2 == null || datasize2 < 2) {
            return Unit.INSTANCE;
        }
        final int index = this.index;
        final MainActivity act = activity;
        host.runOnUiThread(new ListDataUpdater(result2, act, datasize2, index));
        return Unit.INSTANCE;
    }
}
