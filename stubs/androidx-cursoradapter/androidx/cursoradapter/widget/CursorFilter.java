// Stands in for androidx.cursoradapter.widget.CursorFilter.CursorFilterClient. Both are public here (package-private
// in androidx); CursorFilter holds only that interface, and the interface declares no members: the code only casts
// to it and reaches the adapter's members through androidx.appcompat.widget.SuggestionsAdapter.
package androidx.cursoradapter.widget;

public class CursorFilter {

    public interface CursorFilterClient {
    }
}
