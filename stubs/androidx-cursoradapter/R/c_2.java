// Stands in for androidx.cursoradapter.widget.CursorAdapter, under the name the app's code uses for it:
// an adapter over the rows of a Cursor (field h), with b(Cursor) = changeCursor.
package R;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class c_2 extends BaseAdapter {

    protected final Context context;
    // the cursor
    public Cursor h;

    public c_2(Context context, Cursor cursor) {
        this.context = context;
        this.h = cursor;
    }

    public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

    public abstract void bindView(View view, Context context, Cursor cursor);

    /** changeCursor: uses the new cursor and closes the old one. */
    public void b(Cursor cursor) {
        if (cursor == h) {
            return;
        }
        Cursor old = h;
        h = cursor;
        if (cursor != null) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
        if (old != null) {
            old.close();
        }
    }

    @Override
    public int getCount() {
        return h != null ? h.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return h != null && h.moveToPosition(position) ? h : null;
    }

    @Override
    public long getItemId(int position) {
        return h != null && h.moveToPosition(position) ? h.getLong(h.getColumnIndexOrThrow("_id")) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (h == null || !h.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        View view = convertView != null ? convertView : newView(context, h, parent);
        bindView(view, context, h);
        return view;
    }
}
