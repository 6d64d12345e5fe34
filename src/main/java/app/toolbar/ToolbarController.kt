package app.toolbar

import android.content.Context
import app.handlers.PlaybackHandler
import app.selection.adapter.SearchViewModel
import app.viewmodel.BaseAdViewModel

class ToolbarController(context: Context) : SearchViewModel(context) {

    override fun registerHandlers() {
        // Without an adapterView, nothing is registered.
        adapterView?.let { registerHandler(BaseAdViewModel::class, PlaybackHandler(it)) }
    }
}
