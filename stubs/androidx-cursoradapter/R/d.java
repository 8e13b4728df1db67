// Stands in for androidx.cursoradapter.widget.CursorFilter.CursorFilterClient, under the name the app's code
// uses for it. The code only casts to it and reaches the adapter's members through l.b1_2.
package R;

public interface d {
}
