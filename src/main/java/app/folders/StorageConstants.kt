package app.folders

import java.io.File

/** Fixed places of the folder lists. */
object StorageConstants {
    /** The top of the folder lists: it shows the scan folders (or the only one's content). */
    @JvmField
    val rootFolder: File = File("/")
}
