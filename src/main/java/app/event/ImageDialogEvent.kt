/*
 * Wraps a single non-null URL string as a TextHolder subtype.
 */
package app.event

data class ImageDialogEvent(val url: String): TextHolder()
