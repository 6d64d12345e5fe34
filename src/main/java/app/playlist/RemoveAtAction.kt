package app.playlist

/** Removes the row at the given position (null: no row) from the list being edited. */
fun interface RemoveAtAction {
    fun invoke(position: Any?)
}
