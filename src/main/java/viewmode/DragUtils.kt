package viewmode

/**
 * Facts about rows and view modes of the middle-generation lists: which rows may be dragged.
 */
object DragUtils {
    /** A row may be dragged unless its drag event says it is fixed. */
    @JvmStatic
    fun canDrag(draggable: Any?): Boolean = draggable != false
}
