/*
 * Handles long presses on the main activity's image buttons, with the behaviour chosen by variant.
 * Variant 0 hides the keyboard, moves focus to a dummy view and opens a store page. Variant 1
 * toggles dark mode and redraws, and any other variant swaps departure and destination. Variant 1
 * and the swap variant share the aboutPending and aboutLoading flags. A press of one sets a flag
 * that a later press of the other consumes, sending a command through sendCommand.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import com.fenbevio.android.fenbevio.MainActivity
import com.fenbevio.android.fenbevio.R

class LongClickAction(
    private val activity: MainActivity,
    private val button: ImageButton,
    private val variant: Int,
) : View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {
        when (variant) {
            0 -> {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(button.windowToken, 0)
                val focus = activity.findViewById<View>(R.id.textViewDummyFocus)
                focus.requestFocus()
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.fenbevio.android.fenbevio")
                // setPackage limits the ACTION_VIEW intent to that one package; if no activity
                // matches, startActivity throws ActivityNotFoundException, which is not caught
                // here.
                intent.setPackage("com.android.vending")
                activity.startActivity(intent)
            }
            1 -> {
                // Two presses of this variant in a row send "2": the first sets aboutPending, and
                // the second clears it and sends. A swap press in between instead consumes the
                // flag and sends "0".
                if (activity.aboutPending) {
                    activity.aboutPending = false
                    activity.sendCommand("2")
                } else {
                    activity.aboutPending = true
                }
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(button.windowToken, 0)
                val focus = activity.findViewById<View>(R.id.textViewDummyFocus)
                focus.requestFocus()
                // Dark mode flips on every press, whatever the flags, and refreshViews runs after
                // the flip so it sees the new value.
                activity.darkMode = !activity.darkMode
                activity.refreshViews()
                // Only display mode 1 saves the list's scroll state into listState and sets
                // pollRequested.
                if (activity.displayMode == 1) {
                    activity.updateMod1ButtonStyles()
                    val list = activity.listView
                    activity.listState = list.onSaveInstanceState()
                    activity.pollRequested = true
                }
                // An earlier swap press leaves aboutLoading set. This press then sends "1" only if
                // country and city are filled, but clears both flags either way.
                if (activity.aboutLoading) {
                    if (activity.countryFilled && activity.cityFilled) {
                        activity.sendCommand("1")
                    }
                    activity.aboutPending = false
                    activity.aboutLoading = false
                }
            }
            else -> {
                // Set before anything else so that a later variant 1 press sees it; it is cleared
                // below only if aboutPending was already set.
                activity.aboutLoading = true
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(button.windowToken, 0)
                // These resets run on every press, even when the swap below is skipped.
                activity.notifiedDeparture = ""
                activity.hasCachedRoute = false
                activity.lastActionTime = 0L
                // The swap needs country, city and line all filled; otherwise only the resets,
                // focus change and pending check happen.
                if (activity.countryFilled && activity.cityFilled && activity.lineFilled) {
                    activity.clearTimetableViews()
                    activity.initialized = true
                    // Swap departure and destination.
                    val departure = activity.departure
                    val destination = activity.destination
                    activity.departure = destination
                    activity.destination = departure
                    // Stays true only while both fields are rewritten; SearchEditorActionListener
                    // ignores editor actions while it is set.
                    activity.keepLineState = true
                    // The local destination is the old destination, which is now the new
                    // departure. Each applied value is reset to empty after its field is set.
                    activity.autoTextViewDeparture.setText(destination)
                    activity.appliedDeparture = ""
                    activity.autoTextViewDestination.setText(activity.destination)
                    activity.appliedDestination = ""
                    activity.updateFieldStyle(activity.autoTextViewDeparture)
                    activity.keepLineState = false
                }
                val focus = activity.findViewById<View>(R.id.textViewDummyFocus)
                focus.requestFocus()
                if (activity.aboutPending) {
                    activity.sendCommand("0")
                    activity.aboutPending = false
                    activity.aboutLoading = false
                }
            }
        }
        // Returning true consumes the long press, so no ordinary click is dispatched for it.
        return true
    }
}
