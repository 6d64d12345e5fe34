package app.labels

import app.widgets.ListItem

/** Builds single-line label rows. */
object LabelFormats {
    /** A row of [viewType] whose only line is [format]. */
    @JvmStatic
    fun createLabeled(viewType: Int, format: String): ListItem =
        ListItem(viewType).apply { setLabel(format) }
}
