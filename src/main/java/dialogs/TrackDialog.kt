package dialogs

import app.nav.screens.TrackListScreen
import media.MediaItem

/**
 * A dialog about one track of a track list screen; [show] hands the request to the screen that
 * shows dialogs.
 */
class TrackDialog(@JvmField val screen: TrackListScreen) {
    @JvmField
    var item: MediaItem? = null

    fun show() {
        DialogDispatcher.post(this)
    }
}
