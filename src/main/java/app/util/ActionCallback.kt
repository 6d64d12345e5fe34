package app.util

import app.folderbrowser.AlbumListView
import app.viewmodel.BaseAdViewModel

/**
 * Ties the folder list's adapter to the screen's life: when the screen is destroyed the view drops
 * its adapter, so a new screen builds its own (the presenter binds it again when it starts).
 */
class ActionCallback(private val view: AlbumListView) : BaseAdViewModel() {

    override fun releaseMetadata() {
        view.clearAdapter()
    }
}
