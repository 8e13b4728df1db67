package app.ui;

import com.fenbevio.android.fenbevio.MainActivity;

import java.util.ArrayList;

/* Posts a list reply with at least two entries to the UI thread. */
public final class ListDataHandler extends H2.e_2 implements G2.l_2 {
    public final MainActivity activity;
    public final int index;
    public final f.f_2 host;
    public ListDataHandler(int diff, MainActivity host, f.f_2 activityHandle) { super(1); this.host = activityHandle; this.activity = host; this.index = diff; }
    @Override public final Object h(Object result) {
        final ArrayList<String> result2 = (ArrayList<String>) result;
        final Integer datasize2 = result2 != null ? result2.size() : null;
        // A null reply or one with fewer than 2 entries is dropped, because ListDataUpdater always
        // reads slots 0 and 1. The index field is passed on as the record offset.
        if (datasize2 == null || datasize2 < 2) {
            return x2.f_2.c;
        }
        final int index = this.index;
        final MainActivity act = activity;
        host.runOnUiThread(new ListDataUpdater(result2, act, datasize2, index));
        return x2.f_2.c;
    }
}
