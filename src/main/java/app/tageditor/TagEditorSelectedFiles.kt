/*
 * Sticky event payload carrying the selected files, playable ids and editor items.
 */
package app.tageditor

import app.files.FileEntry

data class TagEditorSelectedFiles(
    val selectedFiles: List<FileEntry>,
    val selectedPlayableIds: List<Long>,
    val tagEditorItems: List<TagEditorItem>
)
