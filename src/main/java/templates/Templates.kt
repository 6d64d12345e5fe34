package templates

import app.widgets.ListItem

/** A row template for [viewType] whose lines are [lines], one column each, in order. */
fun createTemplate(viewType: Int, vararg lines: String): ListItem {
    val template = ListItem(viewType)
    for (line in lines) {
        template.addLine(line)
    }
    return template
}
