package app.ui

/** One record of the line overview, shown as a row by [ListItemAdapter]. */
data class ListItem(
    val status: Int,
    val info: Boolean,
    val first: Boolean,
    val errorFlag: Boolean,
    val last: Boolean,
    val header: Boolean,
    val highlight: Int,
    val name: String,
    val update: Boolean,
    val showName: Boolean,
    val item: String,
    val text: String,
)
