/*
 * Toolbar view model that, once its view is set, registers a PlaybackHandler built on that view
 * under the BaseAdViewModel key.
 */
package app.toolbar

import android.content.Context
import app.playback.PlaybackHandler
import app.selection.adapter.SearchViewModel
import app.viewmodel.BaseAdViewModel

class ToolbarController(context: Context) : SearchViewModel(context) {

    override fun onViewSet() {
        // Without a view, nothing is registered.
        view?.let { registerItem(BaseAdViewModel::class, PlaybackHandler(it)) }
    }
}
