package lists

/** A view that shows a list of items. */
interface ItemListView<T> {
    fun setItems(items: List<T>)
}
