/*
 * Supplies rows for an Android list from an ArrayList of ListItem objects, building each row's
 * view on demand in getView. A row's icon drawable is picked from the item's status, its header
 * flag and its info, errorFlag, first and last flags. The header flag also picks the text colour.
 * Info rows show the item's name in a bold detail field. Other rows show the item's item text
 * there and may show or blank the name in the meta field, depending on position and the update and
 * showName flags.
 */
package app.ui

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fenbevio.android.fenbevio.R

class ListItemAdapter(
    private val context: Context,
    private val items: ArrayList<ListItem>,
) : BaseAdapter() {

    /**
     * Obtained once from the constructor's context and reused for every row that getView inflates.
     */
    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int = items.size

    /**
     * A position outside 0 until items.size throws IndexOutOfBoundsException; getView casts the
     * result straight to ListItem.
     */
    override fun getItem(position: Int): Any = items[position]

    /**
     * Ids are positions, so an item's id changes when items before it are inserted or removed.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new row is inflated on every call. Parent is passed only for layout parameters
        // (attachToRoot is false), so the returned view is not yet attached to parent.
        val view = inflater.inflate(R.layout.overview_row, parent, false)
        // The row layout must contain these five ids with these view types, otherwise the cast
        // throws.
        val background = view.findViewById<View>(R.id.rowBackground) as LinearLayout
        val icon = view.findViewById<View>(R.id.rowIcon) as ImageView
        val header = view.findViewById<View>(R.id.rowHeader) as TextView
        val meta = view.findViewById<View>(R.id.rowMeta) as TextView
        val detail = view.findViewById<View>(R.id.rowDetail) as TextView

        val item = getItem(position) as ListItem
        val status = item.status
        val info = item.info
        val first = item.first
        val errorFlag = item.errorFlag
        val last = item.last

        // Row icon depends on the item's status and its flags.
        val color: Int
        val resId: Int
        // The header flag splits the choice in two. Non-header rows take the light-mode text
        // colour and the plain drawables; header rows take the dark-mode colour and the header
        // drawables. The colour chosen here is reused below for header and meta text, and for
        // detail text on non-info rows.
        if (!item.header) {
            color = context.getColor(R.color.text_light_mode)
            // Status 0 and status 2 have their own drawable sets; any other value, such as 1 or 5,
            // falls to the else arm and its status_other set.
            resId = when (status) {
                // For info rows, errorFlag, first and last give eight drawables per status. For
                // example, info with errorFlag false, first true and last false picks
                // row_status0_info_first.
                0 -> if (info) {
                    if (errorFlag) {
                        if (first) {
                            if (last) R.drawable.row_status0_info_error_first_last else R.drawable.row_status0_info_error_first
                        } else {
                            if (last) R.drawable.row_status0_info_error_last else R.drawable.row_status0_info_error
                        }
                    } else {
                        if (first) {
                            if (last) R.drawable.row_status0_info_first_last else R.drawable.row_status0_info_first
                        } else {
                            if (last) R.drawable.row_status0_info_last else R.drawable.row_status0_info
                        }
                    }
                } else {
                    // Non-info rows ignore first and choose only by errorFlag and last, so there
                    // are four drawables per status.
                    if (errorFlag) {
                        if (last) R.drawable.row_status0_error_last else R.drawable.row_status0_error
                    } else {
                        if (last) R.drawable.row_status0_plain_last else R.drawable.row_status0_plain
                    }
                }
                2 -> if (info) {
                    if (errorFlag) {
                        if (first) {
                            if (last) R.drawable.row_status2_info_error_first_last else R.drawable.row_status2_info_error_first
                        } else {
                            if (last) R.drawable.row_status2_info_error_last else R.drawable.row_status2_info_error
                        }
                    } else {
                        if (first) {
                            if (last) R.drawable.row_status2_info_first_last else R.drawable.row_status2_info_first
                        } else {
                            if (last) R.drawable.row_status2_info_last else R.drawable.row_status2_info
                        }
                    }
                } else {
                    if (errorFlag) {
                        if (last) R.drawable.row_status2_error_last else R.drawable.row_status2_error
                    } else {
                        if (last) R.drawable.row_status2_plain_last else R.drawable.row_status2_plain
                    }
                }
                else -> if (info) {
                    if (errorFlag) {
                        if (first) {
                            if (last) R.drawable.row_status_other_info_error_first_last else R.drawable.row_status_other_info_error_first
                        } else {
                            if (last) R.drawable.row_status_other_info_error_last else R.drawable.row_status_other_info_error
                        }
                    } else {
                        if (first) {
                            if (last) R.drawable.row_status_other_info_first_last else R.drawable.row_status_other_info_first
                        } else {
                            if (last) R.drawable.row_status_other_info_last else R.drawable.row_status_other_info
                        }
                    }
                } else {
                    if (errorFlag) {
                        if (last) R.drawable.row_status_other_error_last else R.drawable.row_status_other_error
                    } else {
                        if (last) R.drawable.row_status_other_plain_last else R.drawable.row_status_other_plain
                    }
                }
            }
        } else {
            color = context.getColor(R.color.text_dark_mode)
            // Same decision tree as the non-header branch, with each drawable taken from its
            // header counterpart.
            resId = when (status) {
                0 -> if (info) {
                    if (errorFlag) {
                        if (first) {
                            if (last) R.drawable.row_status0_header_info_error_first_last else R.drawable.row_status0_header_info_error_first
                        } else {
                            if (last) R.drawable.row_status0_header_info_error_last else R.drawable.row_status0_header_info_error
                        }
                    } else {
                        if (first) {
                            if (last) R.drawable.row_status0_header_info_first_last else R.drawable.row_status0_header_info_first
                        } else {
                            if (last) R.drawable.row_status0_header_info_last else R.drawable.row_status0_header_info
                        }
                    }
                } else {
                    if (errorFlag) {
                        if (last) R.drawable.row_status0_header_error_last else R.drawable.row_status0_header_error
                    } else {
                        if (last) R.drawable.row_status0_header_plain_last else R.drawable.row_status0_header_plain
                    }
                }
                2 -> if (info) {
                    if (errorFlag) {
                        if (first) {
                            if (last) R.drawable.row_status2_header_info_error_first_last else R.drawable.row_status2_header_info_error_first
                        } else {
                            if (last) R.drawable.row_status2_header_info_error_last else R.drawable.row_status2_header_info_error
                        }
                    } else {
                        if (first) {
                            if (last) R.drawable.row_status2_header_info_first_last else R.drawable.row_status2_header_info_first
                        } else {
                            if (last) R.drawable.row_status2_header_info_last else R.drawable.row_status2_header_info
                        }
                    }
                } else {
                    if (errorFlag) {
                        if (last) R.drawable.row_status2_header_error_last else R.drawable.row_status2_header_error
                    } else {
                        if (last) R.drawable.row_status2_header_plain_last else R.drawable.row_status2_header_plain
                    }
                }
                else -> if (info) {
                    if (errorFlag) {
                        if (first) {
                            if (last) R.drawable.row_status_other_header_info_error_first_last else R.drawable.row_status_other_header_info_error_first
                        } else {
                            if (last) R.drawable.row_status_other_header_info_error_last else R.drawable.row_status_other_header_info_error
                        }
                    } else {
                        if (first) {
                            if (last) R.drawable.row_status_other_header_info_first_last else R.drawable.row_status_other_header_info_first
                        } else {
                            if (last) R.drawable.row_status_other_header_info_last else R.drawable.row_status_other_header_info
                        }
                    }
                } else {
                    if (errorFlag) {
                        if (last) R.drawable.row_status_other_header_error_last else R.drawable.row_status_other_header_error
                    } else {
                        if (last) R.drawable.row_status_other_header_plain_last else R.drawable.row_status_other_header_plain
                    }
                }
            }
        }

        // Only a highlight value of exactly 1 replaces the row background; any other value keeps
        // the layout's own background.
        if (item.highlight == 1) {
            background.setBackground(context.getDrawable(R.drawable.row_highlight))
        }
        var name = item.name
        val textColor: Int
        if (info) {
            // The first flag switches the detail background between row_info_detail_first and
            // row_info_detail, and detail text uses the info colour instead of the header-based
            // one.
            detail.setBackground(context.getDrawable(if (first) R.drawable.row_info_detail_first else R.drawable.row_info_detail))
            textColor = context.getColor(R.color.info_text)
            // Meta stays empty on info rows because the name is shown in detail instead.
            meta.setText("")
            detail.setText(name)
        } else {
            val update = item.update
            val showName = item.showName
            // Reads as (!update && position != 0) || showName. With showName true, the name shows
            // in meta with no extra background. With showName false, update false and position 3,
            // the name is blanked. With showName false and either update true or position 0, the
            // else branch runs.
            if (!update && position != 0 || showName) {
                if (!showName) {
                    name = ""
                }
            } else {
                // The name stays visible here, and meta gets row_meta_first when first is set or
                // row_highlight otherwise.
                meta.setBackground(context.getDrawable(if (first) R.drawable.row_meta_first else R.drawable.row_highlight))
            }
            meta.setText(name)
            detail.setText(item.item)
            // Non-info detail text shares the header colour chosen by the header flag above.
            textColor = color
        }
        header.setText(item.text)
        // Only info rows set a bold typeface; because each row is freshly inflated, the others
        // keep the layout's typeface.
        if (info) {
            detail.setTypeface(Typeface.DEFAULT_BOLD)
        }
        header.setTextColor(color)
        meta.setTextColor(color)
        detail.setTextColor(textColor)
        // resId is always assigned above, since every when has an else arm and every if has an
        // else.
        icon.setImageResource(resId)
        return view
    }
}
