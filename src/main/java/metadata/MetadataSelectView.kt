package metadata

import android.content.Intent
import app.widgets.ListItem
import appbar.ToolbarHost
import fb.PresenterOwner
import recycler.RecyclerHost

/** The screen of the metadata chooser: the category picker, the list of models and the toolbar. */
interface MetadataSelectView : PresenterOwner, ToolbarHost, RecyclerHost {
    /** Shows [categories] in the picker with [selectedIndex] chosen. */
    fun onSelectionChanged(selectedIndex: Int, categories: List<MetadataCategory>)

    /** Shows [items], marking [selected], laid out for [viewMode]. */
    fun updateList(items: List<ListItem>, selected: ListItem, viewMode: Int)

    fun startActivity(intent: Intent)
}
