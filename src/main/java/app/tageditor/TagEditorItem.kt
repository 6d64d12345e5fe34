/*
 * Immutable record pairing a tag key and field id with its value.
 */
package app.tageditor

data class TagEditorItem(val key: String, val id: Int, val value: String)
