/*
 * Carries the files chosen for adding to a playlist, posted as a sticky event.
 */
package app.playlistadd

import app.files.FileEntry

data class PlaylistAddToSelectedFiles(@JvmField val selectedFiles: List<FileEntry>)
