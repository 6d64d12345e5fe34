package app.ui.selection

/**
 * A multi-selection in the order it was made: [ordered] holds the picked items, first pick first;
 * [positions] finds an item by its adapter position; [counter] numbers the picks.
 */
class SelectionState {
    var counter = 0
    val ordered = ArrayList<Item>()
    val positions = LinkedHashMap<Int, Item>()

    /** One picked item: its pick number and the row's value. */
    class Item(val order: Int, val value: Any?)
}
