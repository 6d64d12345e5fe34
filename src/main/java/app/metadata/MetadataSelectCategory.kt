/*
 * Gson-mapped category: a name, defaulting to "Custom", and its list items, empty by default.
 */
package app.metadata

import app.widgets.ListItem
import com.google.gson.annotations.SerializedName

data class MetadataSelectCategory(
        @SerializedName("categoryName") val categoryName: String = "Custom",
        @SerializedName("models") val models: List<ListItem> = emptyList()
)
