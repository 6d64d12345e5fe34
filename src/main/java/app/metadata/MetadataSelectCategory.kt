package app.metadata

import app.widgets.ListItem

/**
 * When categoryName is omitted, the category is labeled "Custom".
 */
data class MetadataSelectCategory(
        @b4.b_2("categoryName") val categoryName: String = "Custom",
        @b4.b_2("models") val models: List<ListItem>
)
