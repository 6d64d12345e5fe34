package app.views

/** A list row: the item it shows (null while unbound). */
interface ListItemView {
    val item: Any?
}
