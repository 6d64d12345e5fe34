package app.playlist

import app.dispatch2.FabHost
import app.grid.GridScreen

/**
 * The playlist details screen as its presenter drives it: the track list contract (QueueView) on a
 * grid screen (layout, ads) with a floating action button.
 */
interface PlaylistView : QueueView, GridScreen, FabHost {
    /** Moves the row on screen after the presenter moved the entry in the playlist. */
    fun moveItem(from: Int, to: Int)

    fun onItemSelected(position: Int)

    fun onSelectionCleared()
}
