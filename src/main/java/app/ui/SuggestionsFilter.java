package app.ui;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import androidx.appcompat.widget.SuggestionsAdapter;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.CursorFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Filter with two modes chosen by kind: 0 narrows an ItemListAdapter by substring, 1 fetches
 * search suggestion cursors. Android runs performFiltering on a worker thread and publishResults
 * on the UI thread.
 */
public final class SuggestionsFilter extends Filter {

    // 0: filters the items of an ItemListAdapter, 1: runs search suggestion queries
    public final int kind;
    /**
     * Holds an ItemListAdapter for kind 0. The no-argument constructor leaves it null, so it must
     * be set to the suggestions adapter before a kind 1 filter runs.
     */
    public Object source;

    public SuggestionsFilter() {
        this.kind = 1;
    }

    public SuggestionsFilter(ItemListAdapter adapter) {
        this.kind = 0;
        this.source = adapter;
    }

    @Override
    public final Filter.FilterResults performFiltering(java.lang.CharSequence charSequence) {
        Filter.FilterResults filterResults;
        switch (this.kind) {
            case 0:
                // A null constraint returns null values, so publishResults leaves the shown list as
                // it is.
                if (charSequence == null) {
                    filterResults = new Filter.FilterResults();
                    break;
                } else {
                    ItemListAdapter itemListAdapter = (ItemListAdapter) this.source;
                    // Each pass fills a new filteredItems list, so a pass never changes the list
                    // of an earlier result while publishResults copies it.
                    ArrayList items = itemListAdapter.filteredItems = new ArrayList();
                    for (Object obj : itemListAdapter.items) {
                        String itemText = obj.toString();
                        // Item text and constraint are both lowercased with the default locale, so
                        // matching ignores case: "Main St" matches "main".
                        java.util.Locale locale = java.util.Locale.getDefault();
                        Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
                        String itemTextLower = itemText.toLowerCase(locale);
                        Intrinsics.checkNotNullExpressionValue(itemTextLower, "toLowerCase(...)");
                        String constraintText = String.valueOf(charSequence);
                        java.util.Locale locale2 = java.util.Locale.getDefault();
                        Intrinsics.checkNotNullExpressionValue(locale2, "getDefault(...)");
                        String constraintLower = constraintText.toLowerCase(locale2);
                        Intrinsics.checkNotNullExpressionValue(constraintLower, "toLowerCase(...)");
                        // A result of 0 or more counts as a match.
                        if (StringsKt.indexOf(itemTextLower, constraintLower, 0, false) >= 0) {
                            items.add(obj);
                        }
                    }
                    filterResults = new Filter.FilterResults();
                    filterResults.values = itemListAdapter.filteredItems;
                    filterResults.count = items.size();
                    break;
                }
            default:
                SuggestionsAdapter suggestionsAdapter = (SuggestionsAdapter) this.source;
                String query;
                // A null constraint still runs the query, with an empty string.
                if (charSequence == null) {
                    query = "";
                } else {
                    query = charSequence.toString();
                }
                Cursor cursor = null;
                View anchorView = suggestionsAdapter.mSearchView;
                // suggestions are only queried while the anchor view is shown
                if (anchorView.getVisibility() == View.VISIBLE && anchorView.getWindowVisibility() == View.VISIBLE) {
                    try {
                        // getCount is called so the query is evaluated here, off the UI thread. A
                        // RuntimeException from the query is logged and treated as no results.
                        cursor = suggestionsAdapter.getSearchManagerSuggestions(suggestionsAdapter.mSearchable, query);
                        if (cursor != null) {
                            cursor.getCount();
                        }
                    } catch (RuntimeException e) {
                        Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                        if (cursor != null) cursor.close();
                        cursor = null;
                    }
                }
                filterResults = new Filter.FilterResults();
                // Without a cursor the result is count 0 with null values, and publishResults
                // ignores it.
                if (cursor != null) {
                    filterResults.count = cursor.getCount();
                    filterResults.values = cursor;
                } else {
                    filterResults.count = 0;
                    filterResults.values = null;
                }
                break;
        }

        return filterResults;
    }

    @Override
    public final void publishResults(final CharSequence charSequence, final Filter.FilterResults filterResults) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(filterResults, "results");
                // Without values (a null constraint) the adapter keeps what it showed before; when
                // nothing matched it is emptied.
                if (filterResults.values != null) {
                    Object values = filterResults.values;
                    ArrayList foundItems = null;
                    // The list is copied first so the adding loop walks a snapshot rather than
                    // filteredItems, which the next filtering pass replaces. Non-List values leave
                    // the adapter emptied.
                    List list = values instanceof List ? (List) values : null;
                    if (list != null) {
                        foundItems = new ArrayList(list);
                    }
                    ItemListAdapter adapter = (ItemListAdapter) this.source;
                    adapter.clear();
                    if (foundItems != null) {
                        Iterator it = foundItems.iterator();
                        while (it.hasNext()) {
                            adapter.add(it.next());
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                return;
            default:
                CursorFilter.CursorFilterClient client = (CursorFilter.CursorFilterClient) this.source;
                Cursor mCursor = ((CursorAdapter) client).mCursor;
                Object values2 = filterResults.values;
                // Null results and the cursor already held in mCursor are skipped, so changeCursor
                // only receives a new cursor.
                if (values2 != null && values2 != mCursor) {
                    Cursor cursor = (Cursor) values2;
                    ((SuggestionsAdapter) client).changeCursor(cursor);
                }
        }
    }

    /**
     * For kind 1 the selected suggestion cursor is turned into text through convertToString. Kind 0
     * keeps the default conversion.
     */
    @Override
    public CharSequence convertResultToString(Object obj) {
        switch (this.kind) {
            case 1:
                Cursor cursor = (Cursor) obj;
                return ((SuggestionsAdapter) this.source).convertToString(cursor);
            default:
                return super.convertResultToString(obj);
        }
    }
}
