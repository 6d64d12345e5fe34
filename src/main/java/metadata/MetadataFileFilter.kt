package metadata

import java.io.File
import java.io.FileFilter

/** What the metadata import offers: folders and JSON files. */
object MetadataFileFilter : FileFilter {
    override fun accept(file: File): Boolean =
        file.isDirectory || file.name.endsWith(".json", ignoreCase = true)
}
