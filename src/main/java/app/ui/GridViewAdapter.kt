/*
 * Binds each label of a string array to a recycled grid cell, styling the text and choosing a
 * background drawable from the cell's type, the dark-mode flag and the label's first character.
 * getView inflates a cell only when no recycled view is passed in and keeps its TextView in a
 * TextHolder tag. On every call it sets the text, and for non-empty labels the appearance,
 * background and color, so a reused cell shows the new label's look rather than the old one's.
 * Labels and types are indexed in parallel by position.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.fenbevio.android.fenbevio.R

/**
 * context must be an Activity, because getView casts it to read its layoutInflater; any other
 * Context makes that cast throw.
 */
class GridViewAdapter(private val context: Context, labels: Array<String>, types: Array<Int>, darkMode: Boolean):
  BaseAdapter() {

  private val mLabels : Array<String> = labels
  private val mTypes : Array<Int> = types
  private val mDarkMode : Boolean = darkMode
  /**
   * Kept across getView calls. A non-empty label sets it in every branch of the when, but an empty
   * label leaves it as the last bound cell set it, or 0 before any cell is bound.
   */
  private var mTextColor : Int = 0

  override fun getCount(): Int {
    return mLabels.size
  }

  override fun getItem(i: Int): Any? {
    return mLabels[i]
  }

  override fun getItemId(i: Int): Long {
    return 0
  }

  // bind a TextView for each line
  override fun getView(position: Int, view: View?, parent: ViewGroup?) : View {
    val element: String
    val type: Int
    val lineFound: Boolean

    // create a new view of my layout and inflate it in the row
    val rowView: View? = view ?:
      (context as Activity).layoutInflater.inflate(R.layout.grid_cell, parent, false).also {
        // cache view fields into the holder
        val holder = TextHolder()
        holder.textView = it.findViewById(R.id.gridText)

        // associate the holder to the layout
        it.tag = holder
      }

    // retrieve my view from holder
    val holder = rowView!!.tag as TextHolder

    // Types are used only when both arrays have equal length; otherwise every cell is treated as
    // type 0. For example, 3 labels with 2 types give type 0 to all three cells.
    element = mLabels[position]
    type = if (mLabels.size == mTypes.size) {
      mTypes[position]
    } else {
      0
    }

    // determine whether any line starts with 'E'
    lineFound = mLabels.any { it != "" && it[0] == 'E' }

    // Empty labels only clear the text and background, so element[0] is never read on an empty string.
    if (element != "" && element.isNotEmpty()) {
      holder.textView?.text = element
      // lineTypeIsFound picks the marked background for types 2 and 3 only. With labels
      // ["M1","E2","7"] and types [2,2,1], lineFound is true, so "M1" gets the marked text style
      // but the plain type-2 background, "E2" gets the marked type-2 background and "7" the type-1
      // background. If no label starts with 'E', a label starting with 'M' is marked instead.
      val lineTypeIsFound = if (element[0] == 'E') {
        holder.textView?.setTextAppearance(R.style.GridTextMarked)
        true
      } else {
        if (element[0] == 'M') {
          holder.textView?.setTextAppearance(R.style.GridTextMarked)
          !lineFound
        } else {
          holder.textView?.setTextAppearance(R.style.GridText)
          false
        }
      }
      when (type) {
        // Type 1 ignores lineTypeIsFound; its background depends only on dark mode.
        1 -> {
          if (mDarkMode) {
            mTextColor = context.getColor(R.color.text_dark_mode)
            holder.textView?.setBackgroundResource(R.drawable.grid_type1_dark)
          } else {
            mTextColor = context.getColor(R.color.text_light_mode)
            holder.textView?.setBackgroundResource(R.drawable.grid_type1_light)
          }
        }
        2 -> {
          if (mDarkMode) {
            mTextColor = context.getColor(R.color.text_dark_mode)
            if (lineTypeIsFound) {
              holder.textView?.setBackgroundResource(R.drawable.grid_type2_marked_dark)
            } else {
              holder.textView?.setBackgroundResource(R.drawable.grid_type2_dark)
            }
          } else {
            mTextColor = context.getColor(R.color.text_light_mode)
            if (lineTypeIsFound) {
              holder.textView?.setBackgroundResource(R.drawable.grid_type2_marked_light)
            } else {
              holder.textView?.setBackgroundResource(R.drawable.grid_type2_light)
            }
          }
        }
        3 -> {
          if (mDarkMode) {
            mTextColor =  context.getColor(R.color.text_dark_mode)
            if (lineTypeIsFound) {
              holder.textView?.setBackgroundResource(R.drawable.grid_type3_marked_dark)
            } else {
              holder.textView?.setBackgroundResource(R.drawable.grid_type3_dark)
            }
          } else {
            mTextColor = context.getColor(R.color.text_light_mode)
            if (lineTypeIsFound) {
              holder.textView?.setBackgroundResource(R.drawable.grid_type3_marked_light)
            } else {
              holder.textView?.setBackgroundResource(R.drawable.grid_type3_light)
            }
          }
        }
        else -> {
          // Any type other than 1, 2 or 3, including the 0 used for mismatched arrays, picks
          // between the 'M' and default backgrounds by first character.
          if (element[0] == 'M') {
            if (mDarkMode) {
              mTextColor = context.getColor(R.color.text_dark_mode)
              holder.textView?.setBackgroundResource(R.drawable.grid_m_dark)
            } else {
              mTextColor = context.getColor(R.color.text_light_mode)
              holder.textView?.setBackgroundResource(R.drawable.grid_m_light)
            }
          } else {
            if (mDarkMode) {
              mTextColor = context.getColor(R.color.text_dark_mode)
              holder.textView?.setBackgroundResource(R.drawable.grid_default_dark)
            } else {
              mTextColor = context.getColor(R.color.text_light_mode)
              holder.textView?.setBackgroundResource(R.drawable.grid_default_light)
            }
          }
        }
      }
    } else {
      holder.textView?.text = element
      // The background is cleared because a recycled cell may still show the drawable of the label
      // it last held.
      holder.textView?.background = null
    }

    holder.textView?.setTextColor(mTextColor)

    return rowView
  }
}
