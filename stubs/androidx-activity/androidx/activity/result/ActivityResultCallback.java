// Stands in for androidx.activity.result.ActivityResultCallback (same name and member).
package androidx.activity.result;

public interface ActivityResultCallback<O> {

    void onActivityResult(O result);
}
