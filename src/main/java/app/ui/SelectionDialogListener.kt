/*
 * Reacts to a click in a list dialog by copying the picked entry from names into one of
 * MainActivity's input fields, or, for kind 0, by opening a dialog to save the current selection
 * as a favourite. Kinds 2, 3, 4 and the default branch follow the same sequence: clear the field's
 * filled flag, set its text, dismiss the list, hide the keyboard, move focus to the dummy view,
 * then call validateInputs and set selectionChanged. Kind 3 and the default write the destination
 * and departure fields and leave them alone for filtered positions, while kind 1 only sets the
 * city text. The favourite dialog reads its labels, values and theme straight from the activity
 * and hands the save action to FavouritesDialogListener.
 */
package app.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fenbevio.android.fenbevio.MainActivity
import com.fenbevio.android.fenbevio.R

/**
 * names must be the array the clicked dialog lists, since position indexes it directly and an
 * out-of-range position makes names[position] throw; kind 0 ignores position and passes names on
 * to FavouritesDialogListener.
 */
class SelectionDialogListener(
    private val activity: MainActivity,
    private val names: Array<String>,
    private val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, position: Int) {
        when (kind) {
            0 -> {
                // All six flags must be true; if any is false the click does nothing, with no
                // message and no explicit dismiss.
                if (activity.countryFilled &&
                    activity.cityFilled &&
                    activity.lineFilled &&
                    activity.departureFilled &&
                    activity.destinationFilled &&
                    activity.notificationValid
                ) {
                    // Inflated without a parent; the view is attached only when setView puts it
                    // into the dialog below.
                    val dialogView = activity.layoutInflater
                        .inflate(R.layout.dialog_save_favourite, null)

                    val line = dialogView.findViewById<TextView>(R.id.LineLabel)
                    val lineT = dialogView.findViewById<TextView>(R.id.LineValue)

                    val departure =
                        dialogView.findViewById<TextView>(R.id.DepartureLabel)
                    val departureT =
                        dialogView.findViewById<TextView>(R.id.DepartureValue)

                    val destination =
                        dialogView.findViewById<TextView>(R.id.DestinationLabel)
                    val destinationT =
                        dialogView.findViewById<TextView>(R.id.DestinationValue)

                    val imageView =
                        dialogView.findViewById<ImageView>(R.id.LockImage)

                    val before =
                        dialogView.findViewById<TextView>(R.id.NotificationLabel)

                    val beforeT =
                        dialogView.findViewById<TextView>(R.id.NotificationValue)

                    val beforeTT =
                        dialogView.findViewById<TextView>(R.id.NotificationAfterValue)

                    val linearLayout =
                        dialogView.findViewById<LinearLayout>(R.id.areaLayout)

                    val editText =
                        dialogView.findViewById<EditText>(R.id.FavName)

                    val textColor: Int
                    // Each of these four vals is assigned once in each branch below, so both
                    // branches must set every one of them.
                    val builder: AlertDialog.Builder
                    val backgroundColor: Int
                    val lockImage: Int

                    // Theme, text colour, background and lock image all follow darkMode. The lock
                    // image also depends on lockEnabled, giving four possible images.
                    if (activity.darkMode) {
                        builder = AlertDialog.Builder(activity, R.style.ListDialogDark)
                        textColor = activity.getColor(R.color.text_dark_mode)
                        backgroundColor = activity.getColor(R.color.save_area_dark)
                        lockImage = if (activity.lockEnabled) {
                            R.drawable.lock_on_dark
                        } else {
                            R.drawable.lock_off_dark
                        }
                    } else {
                        builder = AlertDialog.Builder(activity, R.style.ListDialogLight)
                        textColor = activity.getColor(R.color.text_light_mode)
                        backgroundColor = activity.getColor(R.color.save_area_light)
                        lockImage = if (activity.lockEnabled) {
                            R.drawable.lock_on_light
                        } else {
                            R.drawable.lock_off_light
                        }
                    }

                    imageView.setImageResource(lockImage)
                    linearLayout.setBackgroundColor(backgroundColor)

                    line.setTextColor(textColor)
                    lineT.setTextColor(textColor)
                    departure.setTextColor(textColor)
                    departureT.setTextColor(textColor)
                    destination.setTextColor(textColor)
                    destinationT.setTextColor(textColor)
                    before.setTextColor(textColor)
                    beforeT.setTextColor(textColor)
                    beforeTT.setTextColor(textColor)

                    editText.setTextColor(textColor)
                    editText.isCursorVisible = true
                    // Text input that capitalises the start of each sentence and asks the keyboard
                    // not to offer suggestions.
                    editText.inputType =
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                                InputType.TYPE_CLASS_TEXT or
                                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

                    // The 40-character limit is set before setText, and TextView applies input
                    // filters to setText as well, so a long default name is cut to its first 40
                    // characters.
                    editText.filters = arrayOf<InputFilter>(
                        InputFilter.LengthFilter(40)
                    )

                    // The default name joins line, departure and destination: line "12", departure
                    // "Central" and destination "Harbour" give "12: Central ➤ Harbour", 21
                    // characters.
                    editText.setText(
                        activity.line + ": " +
                                activity.departure +
                                " ➤ " +
                                activity.destination
                    )

                    // Each label gets a trailing colon, while the value views show the raw
                    // activity fields.
                    line.text = activity.lineLabel + ":"
                    lineT.text = activity.line

                    departure.text = activity.departureLabel + ":"
                    departureT.text = activity.departure

                    destination.text = activity.destinationLabel + ":"
                    destinationT.text = activity.destination

                    before.text = activity.notificationLabel + ":"

                    // An empty notification blanks both value views; otherwise the first shows the
                    // notification, a space and notificationSuffix, for example "15" and "min"
                    // giving "15 min", and the second shows notificationAfterValue.
                    if (activity.notification == "") {
                        beforeT.text = ""
                        beforeTT.text = ""
                    } else {
                        beforeT.text =
                            activity.notification +
                                    " " +
                                    activity.notificationSuffix
                        beforeTT.text = activity.notificationAfterValue
                    }

                    // Focus goes to the name field before show(), pairing with the always-visible
                    // soft input mode set after show().
                    editText.requestFocus()

                    builder.apply {
                        setView(dialogView)
                        setTitle(activity.favouriteDialogTitle)
                        // The neutral button cancels. The positive button passes the name field,
                        // names and activity to FavouritesDialogListener.
                        setNeutralButton(activity.cancelButtonText, DismissClickListener())
                        setPositiveButton(
                            activity.saveButtonText,
                            FavouritesDialogListener(
                                editText,
                                names,
                                activity
                            )
                        )
                        setIcon(R.drawable.dialog_icon)
                    }.create().run {
                        show()
                        // Cleared after show(), once the window exists, and null-checked; with
                        // these flags left set the dialog window could be kept from taking focus
                        // and from using the input method.
                        window?.clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        )
                        // Show the keyboard right away for the name field
                        window?.setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        )
                    }
                }
            }

            1 -> {
                // Kind 1 only fills in the city and dismisses. Unlike kind 4, it leaves cityFilled,
                // focus and validation untouched.
                activity.autoTextViewCity.setText(names[position])
                dialogInterface.dismiss()
            }

            // Picking a country clears countryFilled before setting the text; validateInputs runs
            // only after the keyboard is hidden and focus has moved, and selectionChanged is set
            // last.
            2 -> {
                activity.countryFilled = false
                activity.autoTextViewCountry.setText(names[position])
                dialogInterface.dismiss()

                val inputMethodManager =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                inputMethodManager.hideSoftInputFromWindow(
                    activity.autoTextViewCountry.windowToken,
                    0
                )

                // Moving focus to the dummy view takes it off the text field, so the field no
                // longer holds focus while inputs are validated.
                activity.findViewById<View>(R.id.textViewDummyFocus)
                    .requestFocus()

                activity.validateInputs()
                activity.selectionChanged = true
            }

            3 -> {
                // The first entry and the two entries after the stations are not stations
                val notFirst = position != 0

                // Worked example with a stationsA.size of 5: positions 0, 6 and 7 are rejected and
                // 1 to 5 set the destination. The infix and evaluates all three comparisons, with
                // no short-circuit.
                if (notFirst and
                    (position != activity.stationsA.size + 1) and
                    (position != activity.stationsA.size + 2)
                ) {
                    activity.destinationFilled = false
                    activity.autoTextViewDestination.setText(names[position])
                }

                // Dismiss, keyboard, focus, validation and selectionChanged run even for a
                // rejected position, so destinationFilled and the text stay as they were but
                // validateInputs still runs.
                dialogInterface.dismiss()

                val inputMethodManager =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                inputMethodManager.hideSoftInputFromWindow(
                    activity.autoTextViewDestination.windowToken,
                    0
                )

                activity.findViewById<View>(R.id.textViewDummyFocus)
                    .requestFocus()

                activity.validateInputs()
                activity.selectionChanged = true
            }

            // Same steps as kind 2, applied to the city field and cityFilled.
            4 -> {
                activity.cityFilled = false
                activity.autoTextViewCity.setText(names[position])
                dialogInterface.dismiss()

                val inputMethodManager =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                inputMethodManager.hideSoftInputFromWindow(
                    activity.autoTextViewCity.windowToken,
                    0
                )

                activity.findViewById<View>(R.id.textViewDummyFocus)
                    .requestFocus()

                activity.validateInputs()
                activity.selectionChanged = true
            }

            else -> {
                val notFirst = position != 0

                // This uses the same filter as the destination, so only positions 1 to
                // stationsA.size pick a departure station.
                if (notFirst and
                    (position != activity.stationsA.size + 1) and
                    (position != activity.stationsA.size + 2)
                ) {
                    activity.departureFilled = false
                    activity.autoTextViewDeparture.setText(names[position])
                }

                // As for the destination, a rejected position still dismisses, hides the keyboard
                // and revalidates without touching departureFilled.
                dialogInterface.dismiss()

                val inputMethodManager =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                inputMethodManager.hideSoftInputFromWindow(
                    activity.autoTextViewDeparture.windowToken,
                    0
                )

                activity.findViewById<View>(R.id.textViewDummyFocus)
                    .requestFocus()

                activity.validateInputs()
                activity.selectionChanged = true
            }
        }
    }
}
