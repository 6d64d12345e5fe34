package i8

/** One row of a metadata list: its text lines and its position in the source (index). */
open class MetadataModel(val index: Int, val lines: List<CharSequence>, val timeMs: Int = 0)
