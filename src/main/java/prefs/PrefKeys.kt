package prefs

import app.widgets.ListItem

/** Row line templates of the middle-generation lists: a ListItem of [viewType] showing [template]. */
object PrefKeys {
    @JvmStatic
    fun metadataLinesOf(viewType: Int, template: String): ListItem = ListItem(viewType).apply { text = template }

    @JvmStatic
    fun createMetadataLine(viewType: Int, template: String): ListItem = metadataLinesOf(viewType, template)

    @JvmStatic
    fun createMetadataLines(viewType: Int, template: String): ListItem = metadataLinesOf(viewType, template)

    @JvmStatic
    fun create(viewType: Int, template: String): ListItem = metadataLinesOf(viewType, template)
}
