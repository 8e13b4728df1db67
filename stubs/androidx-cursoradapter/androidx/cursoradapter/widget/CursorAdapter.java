// Stands in for androidx.cursoradapter.widget.CursorAdapter: an adapter over the rows of a Cursor (field mCursor),
// built on android.widget.CursorAdapter. mCursor is public here (protected in androidx); it hides the framework
// class's own mCursor, and changeCursor keeps the two alike. The only constructor takes the context alone.
package androidx.cursoradapter.widget;

import android.content.Context;
import android.database.Cursor;

public abstract class CursorAdapter extends android.widget.CursorAdapter implements CursorFilter.CursorFilterClient {

    // the cursor
    public Cursor mCursor;

    public CursorAdapter(Context context) {
        super(context, null, 0);
    }

    /** Uses the new cursor and closes the old one. */
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        mCursor = getCursor();
    }
}
