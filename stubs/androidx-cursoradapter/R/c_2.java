// Stands in for androidx.cursoradapter.widget.CursorAdapter, under the name the app's code uses for it:
// an adapter over the rows of a Cursor (field h), with b(Cursor) = changeCursor.
package R;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

public abstract class c_2 extends CursorAdapter {

    // the cursor
    public Cursor h;

    public c_2(Context context) {
        super(context, null, 0);
    }

    /** changeCursor: uses the new cursor and closes the old one. */
    public void b(Cursor cursor) {
        changeCursor(cursor);
        h = getCursor();
    }
}
