package ke

/** A row of a middle-generation list that can be tapped, selected or given a menu. */
interface ObservableItem {
    /** The item the row shows. */
    val data: Any?
        get() = null
}
