package app.format

import app.widgets.ListItem

/** Builds list row presets from format lines. */
object ListFormats {
    /** A row of [viewType] with one line per format in [lines], in order. */
    @JvmStatic
    fun formatted(viewType: Int, vararg lines: String): ListItem =
        ListItem(viewType).apply {
            for (line in lines) addLine(line)
        }
}
