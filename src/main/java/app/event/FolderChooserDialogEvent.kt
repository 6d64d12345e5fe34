package app.event

import app.storage2.FolderSelectionFunction
import java.io.File

/**
 * Equality includes the folder-selection handler, not only the starting directory.
 */
data class FolderChooserDialogEvent(val startingDirectory: File, val onFolderSelection: FolderSelectionFunction): TextHolder()
