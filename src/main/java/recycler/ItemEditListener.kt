package recycler

/** A list whose rows the user can drag to another place or remove (the drag helper calls these). */
interface ItemEditListener {
    fun onItemMoved(from: Int, to: Int)

    fun onItemRemoved(position: Int)
}
