package events

import java.io.File
import java.io.FileFilter

/** Posted when a metadata setting was reset to its default. */
class MetadataResetEvent

/** Posted when a metadata category was chosen in the metadata chooser. */
class CategorySelectedEvent

/**
 * Asks for a file chooser that starts in [startDirectory], offers what [filter] accepts and hands
 * the chosen file to [onFileSelected]; [filenameForDisplay] names what is being chosen.
 */
class SelectFileEvent(
    val startDirectory: File,
    val filter: FileFilter?,
    val onFileSelected: (File) -> Unit
) {
    var filenameForDisplay: String? = null
}
