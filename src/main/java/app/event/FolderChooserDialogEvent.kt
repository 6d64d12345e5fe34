/*
 * Holds a starting directory and a callback that is handed a File.
 */
package app.event

import java.io.File

data class FolderChooserDialogEvent(val startingDirectory: File, val onFolderSelection: (File) -> Unit): TextHolder()
