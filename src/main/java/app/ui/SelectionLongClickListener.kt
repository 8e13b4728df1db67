/*
 * Handles long clicks on the selection fields: the mode given at construction picks which
 * MainActivity list is offered, and a themed AlertDialog opens only when that list is non-empty,
 * the fields it depends on are filled and neither country nor city input is pending. Modes 0 and 1
 * list countries and cities, modes 2 and 3 list the stations of both directions under header rows,
 * and any other mode shows the lines in a five-column GridView drawn by GridViewAdapter. Taps go
 * to SelectionDialogListener or ListItemClickListener, which get the same label array plus a
 * number that differs per mode. After showing the dialog, each branch hides the soft keyboard for
 * seven text fields and moves focus to a dummy view.
 */
package app.ui

import kotlin.jvm.internal.Ref
import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.GridView
import com.fenbevio.android.fenbevio.MainActivity
import com.fenbevio.android.fenbevio.R

/**
 * mode is fixed for the life of the listener, so one instance always opens the same kind of list.
 */
class SelectionLongClickListener(
  private val activity: MainActivity,
  private val mode: Int) : View.OnLongClickListener {

  override fun onLongClick(view: View?): Boolean {
    // Every value outside 0..3 reaches the else branch, which shows the lines grid.
    when (mode) {
      0 -> {
        // The size check keeps an empty dialog from opening; when any condition fails nothing is
        // shown, yet the long click is still consumed by the final return true.
        if (!activity.countryInputPending && !activity.cityInputPending && (activity.countries.size>0)) {
          val builder =
            if (activity.darkMode) {
              AlertDialog.Builder(activity, R.style.ListDialogDark)
            }
            else {
              AlertDialog.Builder(activity, R.style.ListDialogLight)
            }


          // set the title
          builder.setTitle(activity.countriesTitle)

          // setItems takes an array, so the countries are copied in iteration order; dialog
          // positions therefore match indexes in arrayLabels.
          val arrayLabels = Array(activity.countries.size) {""}

          var i = 0
          activity.countries.forEach { arrayLabels[i] = it; i++ }

          // The listener gets the same array that backs the dialog items, plus 2; mode 1 passes 4,
          // mode 2 passes 5 and mode 3 passes 3.
          val itemListener = SelectionDialogListener(activity, arrayLabels, 2)

          builder.setItems(arrayLabels, itemListener)

          val dialog = builder.create()
          dialog.show()

          // hide keyboards

          val imm: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
          // hideSoftInputFromWindow is called with each text field's window token, and the dummy
          // view then takes focus away from all of them.
          imm.hideSoftInputFromWindow(activity.autoTextViewCountry.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewCity.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewLine.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewDeparture.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewDestination.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewNotification.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewBefore.windowToken, 0)
          val textViewDummyFocus: View = activity.findViewById(R.id.textViewDummyFocus)
          textViewDummyFocus.requestFocus()
        }
      }
      1 -> {
        // Cities also need a filled country, and the title appends that country after citiesTitle.
        if (activity.countryFilled && !activity.countryInputPending && !activity.cityInputPending && (activity.cities.size>0)) {
          val builder =
            if (activity.darkMode) {
              AlertDialog.Builder(activity, R.style.ListDialogDark)
            }
            else {
              AlertDialog.Builder(activity, R.style.ListDialogLight)
            }


          // set the title
          builder.setTitle(activity.citiesTitle + " " + activity.country)

          val arrayLabels = Array(activity.cities.size) { "" }

          var i = 0
          activity.cities.forEach { arrayLabels[i] = it; i++ }

          val itemListener = SelectionDialogListener(activity, arrayLabels, 4)

          builder.setItems(arrayLabels, itemListener)

          val dialog = builder.create()

          dialog.show()

          // hide keyboards

          val imm: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
          imm.hideSoftInputFromWindow(activity.autoTextViewCountry.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewCity.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewLine.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewDeparture.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewDestination.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewNotification.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewBefore.windowToken, 0)
          val textViewDummyFocus: View = activity.findViewById(R.id.textViewDummyFocus)
          textViewDummyFocus.requestFocus()
        }
      }
      2 -> {
        // Country, city and line must be filled. stationsA must be non-empty because its last
        // element is read for the first header, while stationsB may be empty.
        if (activity.countryFilled && activity.cityFilled && activity.lineFilled
          && !activity.countryInputPending && !activity.cityInputPending && (activity.stationsA.size>0)) {
          // Dialog creation

          val builder =
            if (activity.darkMode) {
              AlertDialog.Builder(activity, R.style.ListDialogDark)
            }
            else {
              AlertDialog.Builder(activity, R.style.ListDialogLight)
            }


          // set the title
          builder.setTitle(activity.stationsTitle + " " + activity.line)

          val aLast = activity.stationsA.size - 1

          // bLast is -1 when stationsB is empty, but it is read only inside the stationsB.size > 0
          // branch.
          val bLast = activity.stationsB.size - 1

          // Index 0 is the first header, 1..A hold stationsA, and when stationsB is non-empty
          // index A+1 is a blank row, A+2 the second header and A+3 onward stationsB. With 3 A
          // stations and 2 B stations the size is 3+2+3 = 8: [header1, a0, a1, a2, " ", header2,
          // b0, b1]. With no B stations the size is A+1.
          val arrayLabels = Array(activity.stationsA.size + activity.stationsB.size + (if (activity.stationsB.size>0) {3} else {1})) { "" }

          // start from 1 to skip the header
          var i = 1
          // Each header joins a direction text with the last station of that direction's list,
          // framed by stars.
          arrayLabels[0] = StringBuilder("⭐ ").append(activity.direction1Text).append(":  ")
            .append(activity.stationsA[aLast]).append(" ⭐").toString()

          if (activity.stationsB.size > 0)
          {
            arrayLabels[activity.stationsA.size + i] = " "
            arrayLabels[activity.stationsA.size + i + 1] = StringBuilder("⭐ ").append(activity.direction2Text).append(":  ")
              .append(activity.stationsB[bLast]).append(" ⭐").toString()
          }

          activity.stationsA.forEach { arrayLabels[i] = it; i++ }

          // stationsB entries follow the blank line and the second header
          i = activity.stationsA.size + 3
          // When stationsB is empty this loop never runs, so setting i beyond the array end writes
          // nothing.
          activity.stationsB.forEach { arrayLabels[i] = it; i++ }

          val itemListener = SelectionDialogListener(activity, arrayLabels, 5)

          builder.setItems(arrayLabels, itemListener)

          val dialog = builder.create()
          dialog.show()

          // hide keyboards
          val imm: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
          imm.hideSoftInputFromWindow(activity.autoTextViewCountry.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewCity.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewLine.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewDeparture.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewDestination.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewNotification.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewBefore.windowToken, 0)

          val textViewDummyFocus: View = activity.findViewById(R.id.textViewDummyFocus)
          textViewDummyFocus.requestFocus()
        }
      }
      3 -> {
        // Builds the same array layout as mode 2; this mode also requires departureFilled and
        // passes 3 rather than 5 to SelectionDialogListener.
        if (activity.countryFilled && activity.cityFilled && activity.lineFilled && activity.departureFilled
          && !activity.countryInputPending && !activity.cityInputPending && (activity.stationsA.size>0)) {

          // Dialog creation
          val builder =
            if (activity.darkMode) {
              AlertDialog.Builder(activity, R.style.ListDialogDark)
            }
            else {
              AlertDialog.Builder(activity, R.style.ListDialogLight)
            }

          // set the title
          builder.setTitle(activity.stationsTitle + " " + activity.line)

          val aLast = activity.stationsA.size - 1

          val bLast = activity.stationsB.size - 1

          val arrayLabels = Array(activity.stationsA.size + activity.stationsB.size + (if (activity.stationsB.size>0) {3} else {1})) { "" }

          // start from 1 to skip the header
          var i = 1

          arrayLabels[0] = StringBuilder("⭐ ").append(activity.direction1Text).append(":  ")
            .append(activity.stationsA[aLast]).append(" ⭐").toString()

          if (activity.stationsB.size > 0)
          {
            arrayLabels[activity.stationsA.size + i] = " "
            arrayLabels[activity.stationsA.size + i + 1] = StringBuilder("⭐ ").append(activity.direction2Text).append(":  ")
              .append(activity.stationsB[bLast]).append(" ⭐").toString()
          }

          activity.stationsA.forEach { arrayLabels[i] = it; i++ }

          // stationsB entries follow the blank line and the second header
          i = activity.stationsA.size + 3
          activity.stationsB.forEach { arrayLabels[i] = it; i++ }

          val itemListener = SelectionDialogListener(activity, arrayLabels, 3)
          builder.setItems(arrayLabels, itemListener)

          val dialog = builder.create()
          dialog.show()

          // hide keyboards
          val imm: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
          imm.hideSoftInputFromWindow(activity.autoTextViewCountry.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewCity.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewLine.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewDeparture.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewDestination.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewNotification.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewBefore.windowToken, 0)

          val textViewDummyFocus: View = activity.findViewById(R.id.textViewDummyFocus)
          textViewDummyFocus.requestFocus()
        }
      }
      else -> {
        // The lines grid needs country and city filled and a non-empty lines list; lineTypes may
        // have any length.
        if (activity.countryFilled &&!activity.countryInputPending &&!activity.cityInputPending
          && activity.cityFilled && activity.lines.size > 0) {
          // Dialog creation

          var i = 0
          val arrayLabels = Array(activity.lines.size) { "" }
          activity.lines.forEach { arrayLabels[i] = it;i++ }
          // The counter is reset because the same i then fills arrayTypes from the start.
          i = 0
          // Types come from lineTypes while labels come from lines. GridViewAdapter uses the types
          // only when both arrays have the same length.
          val arrayTypes = Array(activity.lineTypes.size) { 0 }
          activity.lineTypes.forEach { arrayTypes[i] = it;i++ }

          // Ref.ObjectRef wraps one mutable element, null at first, that the grid's click listener
          // can read later.
          val dialogHolder = Ref.ObjectRef<AlertDialog>()

          val builder =
            if (activity.darkMode) {
              AlertDialog.Builder(activity, R.style.GridDialogDark)

            }
            else {
              AlertDialog.Builder(activity, R.style.GridDialogLight)
            }

          // set the title
          builder.setTitle(activity.lineDialogTitle + " " + activity.city)

          val gridLayout = GridView(activity)

          // The adapter gets darkMode as the dialog theme does, so cell drawables and dialog style
          // follow the same flag.
          val adapter = GridViewAdapter(activity, arrayLabels, arrayTypes, activity.darkMode)

          gridLayout.adapter = adapter
          // Five columns; vertical spacing and padding are pixel values, as these View setters
          // take pixels. The grid becomes the dialog's whole content through setView.
          gridLayout.numColumns = 5
          gridLayout.verticalSpacing = 40
          gridLayout.setPadding(40, 40, 40, 40)

          gridLayout.onItemClickListener = ListItemClickListener(activity, arrayLabels, dialogHolder, 1)

          builder.setView(gridLayout)


          val dialog = builder.create()
          // ListItemClickListener receives dialogHolder before the dialog exists. element is assigned
          // before show(), so it is set by the time any cell can be tapped.
          dialogHolder.element = dialog
          dialog.show()

          // hide keyboards
          val imm: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
          imm.hideSoftInputFromWindow(activity.autoTextViewCountry.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewCity.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewLine.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewDeparture.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewDestination.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewNotification.windowToken, 0)
          imm.hideSoftInputFromWindow(activity.autoTextViewBefore.windowToken, 0)

          val textViewDummyFocus: View = activity.findViewById(R.id.textViewDummyFocus)
          textViewDummyFocus.requestFocus()
        }
      }
    }
    // Returning true marks the long click as consumed in every mode, including when no dialog was
    // opened.
    return true
  }
}
