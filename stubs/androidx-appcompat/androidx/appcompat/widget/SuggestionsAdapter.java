// Stands in for androidx.appcompat.widget.SuggestionsAdapter: the search-suggestions adapter of a search view
// (field mSearchView) for a SearchableInfo (field mSearchable). getSearchManagerSuggestions(..) queries the
// searchable's suggestions provider through the ContentResolver, as appcompat does. Here it extends CursorAdapter
// directly (not ResourceCursorAdapter), the fields are public, mSearchView is a View, the constructor takes no
// drawable cache, and getSearchManagerSuggestions takes no limit (it always asks for QUERY_LIMIT rows).
package androidx.appcompat.widget;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

public class SuggestionsAdapter extends CursorAdapter {

    private static final int QUERY_LIMIT = 50;

    // the search view, the searchable
    public final View mSearchView;
    public final SearchableInfo mSearchable;

    public SuggestionsAdapter(Context context, View searchView, SearchableInfo searchable) {
        super(context);
        this.mSearchView = searchView;
        this.mSearchable = searchable;
    }

    /** The suggestions for the query, at most QUERY_LIMIT of them. */
    public Cursor getSearchManagerSuggestions(SearchableInfo searchable, String query) {
        if (searchable == null) {
            return null;
        }
        String authority = searchable.getSuggestAuthority();
        if (authority == null) {
            return null;
        }
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority)
                .query("")
                .fragment("");
        String contentPath = searchable.getSuggestPath();
        if (contentPath != null) {
            uriBuilder.appendEncodedPath(contentPath);
        }
        uriBuilder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        String selection = searchable.getSuggestSelection();
        String[] selectionArgs = null;
        if (selection != null) {
            selectionArgs = new String[] {query};
        } else {
            uriBuilder.appendPath(query);
        }
        uriBuilder.appendQueryParameter("limit", String.valueOf(QUERY_LIMIT));
        return mContext.getContentResolver().query(uriBuilder.build(), null, selection, selectionArgs, null);
    }

    /** The text a chosen suggestion puts into the query field. */
    @Override
    public CharSequence convertToString(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String query = getColumnString(cursor, SearchManager.SUGGEST_COLUMN_QUERY);
        if (query != null) {
            return query;
        }
        if (mSearchable.shouldRewriteQueryFromData()) {
            String data = getColumnString(cursor, SearchManager.SUGGEST_COLUMN_INTENT_DATA);
            if (data != null) {
                return data;
            }
        }
        if (mSearchable.shouldRewriteQueryFromText()) {
            String text1 = getColumnString(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1);
            if (text1 != null) {
                return text1;
            }
        }
        return null;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1))
                .setText(getColumnString(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1));
    }

    private static String getColumnString(Cursor cursor, String columnName) {
        int column = cursor.getColumnIndex(columnName);
        return column == -1 ? null : cursor.getString(column);
    }
}
