package lists

import androidx.recyclerview.widget.DiffUtil

/** A list screen that applies new items with their diff, in the list's view mode. */
interface ListScreen {
    fun updateItems(items: List<*>, diff: DiffUtil.DiffResult, mode: Int)
}
