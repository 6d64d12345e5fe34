package metadata

import android.content.Context
import app.widgets.ListItem
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

/**
 * The built-in metadata categories of a screen, read from the raw JSON resource [contentLayoutId]
 * (a list of {"categoryName", "models"}) when the loader is made.
 */
class MetadataCategoryLoader(context: Context, contentLayoutId: Int) {

    private class Entry(
        @SerializedName("categoryName") val categoryName: String? = null,
        @SerializedName("models") val models: List<ListItem>? = null
    )

    val categories: List<MetadataCategory>

    init {
        val json = context.resources.openRawResource(contentLayoutId).bufferedReader().use { it.readText() }
        val entries: List<Entry> = Gson().fromJson(json, object : TypeToken<List<Entry>>() {}.type) ?: emptyList()
        categories = entries.map { MetadataCategory(it.categoryName ?: "Custom", it.models ?: emptyList()) }
    }
}
