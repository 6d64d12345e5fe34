@file:JvmName("MetadataModels")

package app.metadata

import app.widgets.ListItem

/** A metadata model for [viewType] with one line per template of [lines]. */
fun metadataModel(viewType: Int, vararg lines: String): ListItem {
    val model = ListItem(viewType)
    for (line in lines) {
        model.addLine(line)
    }
    return model
}
