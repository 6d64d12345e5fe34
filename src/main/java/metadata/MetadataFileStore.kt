package metadata

import app.widgets.ListItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import prirelor.gmmp.util.Logger

/** The user's own metadata line models, kept as a JSON list in [file]. */
class MetadataFileStore(val file: File) {

    val metadataItems = ArrayList<ListItem>()

    /** Reads the file again (a missing or blank file gives no items); a file that can't be read is logged. */
    fun initializeMetadataItems() {
        metadataItems.clear()
        metadataItems.addAll(read(file))
    }

    /** Writes the items to the file; a failure is logged. */
    fun saveMetadataItems() {
        try {
            file.parentFile?.mkdirs()
            file.writeText(Gson().toJson(metadataItems))
        } catch (e: Exception) {
            Logger.error(this, "Could not save ${file.path}", e)
        }
    }

    companion object {
        /** The models in a JSON file; none when it is missing, blank or unreadable. */
        fun read(file: File): List<ListItem> {
            return try {
                val text = if (file.exists()) file.readText() else ""
                if (text.isBlank()) emptyList()
                else Gson().fromJson<List<ListItem>>(text, object : TypeToken<List<ListItem>>() {}.type) ?: emptyList()
            } catch (e: Exception) {
                Logger.error("MetadataFileStore", "Could not read ${file.path}", e)
                emptyList()
            }
        }
    }
}
