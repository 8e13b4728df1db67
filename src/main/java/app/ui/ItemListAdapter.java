/*
 * Adapter showing items as single text rows; getFilter returns the one SuggestionsFilter bound to
 * it, which matches against items and writes its matches into filteredItems.
 */
package app.ui;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ItemListAdapter extends ArrayAdapter {

    public final SuggestionsFilter filter;

    public ArrayList items;

    public ArrayList filteredItems;

    public ItemListAdapter(Context context, List items) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.filter = new SuggestionsFilter(this);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(items, "items");
        // items is a separate copy of the starting list, so later clear and add calls on the
        // adapter leave it whole.
        this.items = new ArrayList(items);
        this.filteredItems = new ArrayList();
    }

    @Override
    public final Filter getFilter() {
        return this.filter;
    }
}
