/*
 * Holds a starting directory, an optional FilterMapper and a callback that takes a File.
 */
package app.event

import java.io.File
import query.FilterMapper

/**
 * The filter may be null.
 */
data class FileChooserDialogEvent(val startingDirectory: File,
                                  val filter: FilterMapper?,
                                  val callback: (File) -> Unit): TextHolder()
