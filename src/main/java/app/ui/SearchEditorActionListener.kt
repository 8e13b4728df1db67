/*
 * Reacts to the Done key of a search field's soft keyboard. It marks the action as submitted,
 * drops focus, hides the keyboard and restyles a field through updateFieldStyle.
 */
package app.ui

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.fenbevio.android.fenbevio.MainActivity

class SearchEditorActionListener(
    private val activity: MainActivity,
    private val searchField: AutoCompleteTextView,
) : TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Ignored while keepLineState is set, which LongClickAction does while it rewrites the
        // fields.
        if (!activity.keepLineState && actionId == EditorInfo.IME_ACTION_DONE) {
            activity.actionSubmitted = true
            searchField.clearFocus()
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(searchField.windowToken, 0)
            // The notification and before fields both restyle the notification field; only the
            // before field also sets idleFlag.
            if (searchField === activity.autoTextViewNotification || searchField === activity.autoTextViewBefore) {
                if (searchField === activity.autoTextViewBefore) {
                    activity.idleFlag = true
                }
                activity.updateFieldStyle(activity.autoTextViewNotification)
            } else {
                activity.updateFieldStyle(searchField)
            }
        }
        // Returning false leaves the action unconsumed, so the widget's default handling still
        // runs.
        return false
    }
}
