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

class ListItemAdapter(
    private val context: Context,
    private val items: ArrayList<ListItem>,
) : BaseAdapter() {

    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new row is inflated on every call, and convertView is not reused.
        val view = inflater.inflate(2131492990, parent, false)
        val background = view.findViewById<View>(2131296278) as LinearLayout
        val icon = view.findViewById<View>(2131296405) as ImageView
        val header = view.findViewById<View>(2131296765) as TextView
        val meta = view.findViewById<View>(2131296767) as TextView
        val detail = view.findViewById<View>(2131296766) as TextView

        val item = getItem(position) as ListItem
        val status = item.status
        val info_ = item.info
        val first = item.first
        val errorFlag = item.errorFlag
        val last = item.last

        // Row icon depends on the item's status and its flags.
        val color: Int
        val resId: Int
        if (!item.header) {
            color = context.getColor(2131099803)
            resId = when (status) {
                // Info rows pick an icon by errorFlag, first and last. Non-info rows ignore first.
                0 -> if (info_) {
                    if (errorFlag) {
                        if (first) {
                            if (last) 2131230960 else 2131230959
                        } else {
                            if (last) 2131230954 else 2131230953
                        }
                    } else {
                        if (first) {
                            if (last) 2131230962 else 2131230961
                        } else {
                            if (last) 2131230948 else 2131230947
                        }
                    }
                } else {
                    if (errorFlag) {
                        if (last) 2131230964 else 2131230963
                    } else {
                        if (last) 2131230944 else 2131230943
                    }
                }
                2 -> if (info_) {
                    if (errorFlag) {
                        if (first) {
                            if (last) 2131230912 else 2131230911
                        } else {
                            if (last) 2131230906 else 2131230905
                        }
                    } else {
                        if (first) {
                            if (last) 2131230914 else 2131230913
                        } else {
                            if (last) 2131230900 else 2131230899
                        }
                    }
                } else {
                    if (errorFlag) {
                        if (last) 2131230916 else 2131230915
                    } else {
                        if (last) 2131230896 else 2131230895
                    }
                }
                else -> if (info_) {
                    if (errorFlag) {
                        if (first) {
                            if (last) 2131230936 else 2131230935
                        } else {
                            if (last) 2131230930 else 2131230929
                        }
                    } else {
                        if (first) {
                            if (last) 2131230938 else 2131230937
                        } else {
                            if (last) 2131230924 else 2131230923
                        }
                    }
                } else {
                    if (errorFlag) {
                        if (last) 2131230940 else 2131230939
                    } else {
                        if (last) 2131230920 else 2131230919
                    }
                }
            }
        } else {
            color = context.getColor(2131099725)
            resId = when (status) {
                0 -> if (info_) {
                    if (errorFlag) {
                        if (first) {
                            if (last) 2131230958 else 2131230957
                        } else {
                            if (last) 2131230956 else 2131230955
                        }
                    } else {
                        if (first) {
                            if (last) 2131230952 else 2131230951
                        } else {
                            if (last) 2131230950 else 2131230949
                        }
                    }
                } else {
                    if (errorFlag) {
                        if (last) 2131230966 else 2131230965
                    } else {
                        if (last) 2131230946 else 2131230945
                    }
                }
                2 -> if (info_) {
                    if (errorFlag) {
                        if (first) {
                            if (last) 2131230910 else 2131230909
                        } else {
                            if (last) 2131230908 else 2131230907
                        }
                    } else {
                        if (first) {
                            if (last) 2131230904 else 2131230903
                        } else {
                            if (last) 2131230902 else 2131230901
                        }
                    }
                } else {
                    if (errorFlag) {
                        if (last) 2131230918 else 2131230917
                    } else {
                        if (last) 2131230898 else 2131230897
                    }
                }
                else -> if (info_) {
                    if (errorFlag) {
                        if (first) {
                            if (last) 2131230934 else 2131230933
                        } else {
                            if (last) 2131230932 else 2131230931
                        }
                    } else {
                        if (first) {
                            if (last) 2131230928 else 2131230927
                        } else {
                            if (last) 2131230926 else 2131230925
                        }
                    }
                } else {
                    if (errorFlag) {
                        if (last) 2131230942 else 2131230941
                    } else {
                        if (last) 2131230922 else 2131230921
                    }
                }
            }
        }

        // Only highlight 1 changes the row background. Other values keep the layout default.
        if (item.highlight == 1) {
            background.setBackground(context.getDrawable(2131231129))
        }
        var name = item.name
        val textColor: Int
        // Info rows put the name in detail, bold, with their own text color, and leave meta empty.
        if (info_) {
            detail.setBackground(context.getDrawable(if (first) 2131231139 else 2131231120))
            textColor = context.getColor(2131099683)
            meta.setText("")
            detail.setText(name)
        } else {
            val update = item.update
            val showName = item.showName
            // The name shows when showName is set, on row 0, or when update is set. Without
            // showName, only the latter two cases get the meta background. For example, row 3 with
            // neither flag shows a blank meta, while row 0 with neither flag shows the name on a
            // background.
            if (!update && position != 0 || showName) {
                if (!showName) {
                    name = ""
                }
            } else {
                meta.setBackground(context.getDrawable(if (first) 2131231132 else 2131231129))
            }
            meta.setText(name)
            detail.setText(item.item)
            textColor = color
        }
        header.setText(item.text)
        if (info_) {
            detail.setTypeface(Typeface.DEFAULT_BOLD)
        }
        header.setTextColor(color)
        meta.setTextColor(color)
        detail.setTextColor(textColor)
        icon.setImageResource(resId)
        return view
    }
}
