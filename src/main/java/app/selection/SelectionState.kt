package app.selection

import androidx.lifecycle.LifecycleOwner
import app.viewmodel.BaseAdViewModel
import selection.SearchSettings

/**
 * What the search screen's row handlers search in, tied to the screen's life: once the screen has
 * been stopped its search view counts as closed, so when the menu is built again the saved query
 * is restored and run again (SearchSettings.searchFlag).
 */
class SelectionState(@JvmField val settings: SearchSettings) : BaseAdViewModel() {

    override fun onStopOwner(owner: LifecycleOwner) {
        settings.closed = true
    }
}
