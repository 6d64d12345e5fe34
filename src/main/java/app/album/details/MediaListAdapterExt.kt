package app.album.details

import app.widgets.ListItem

/**
 * Shows [items] in the item layout [viewType] on an adapter that already exists: the layout id and the
 * item formats are replaced and every row is bound again.
 */
fun MediaListAdapter.refreshItems(viewType: Int, items: List<ListItem>) {
    setCurrent(viewType)
    setItems(items)
    notifyDataSetChanged()
}
