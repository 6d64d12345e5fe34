package app.format

import app.widgets.ListItem

object Strings {
    /** A row model of the given view type holding the given format lines, one per line. */
    @JvmStatic
    fun createItem(viewType: Int, vararg lines: String): ListItem = ListItem(viewType).apply {
        for (line in lines) {
            addLine(line)
        }
    }

    /** A row model with a first and a second format line. */
    @JvmStatic
    fun createTwoLine(viewType: Int, first: String, second: String): ListItem = createItem(viewType, first, second)

    /** A row model of the given view type showing one line per template, in order. */
    @JvmStatic
    fun newTextItem(viewType: Int, vararg lines: String): ListItem = createItem(viewType, *lines)

    /** The setting key prefix followed by the id, such as "widget_config_12". */
    @JvmStatic
    fun prefixedId(id: Int, prefix: String): String = prefix + id
}
