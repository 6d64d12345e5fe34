package app.event

/**
 * Posted after files were deleted, with the deleted files (never empty); [type] tells what kind of
 * deletion it was (0 for document files), [file] the single file it was about, if any.
 */
class FileDeleteEvent(val type: Int, val file: Any?, val files: List<*>)
