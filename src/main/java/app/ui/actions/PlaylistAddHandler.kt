package app.ui.actions

import app.actions.PlaybackHelper
import app.composer.ComposerDetailsFragment
import app.functions.ActionCallback
import app.helpers.MediaQueries
import settings.AppPreferences

/**
 * The composer details screen's floating button: offers the composer's tracks (within the screen's
 * filter, in the saved sort) for adding to a playlist, as the play_all menu item does.
 */
class PlaylistAddHandler(private val presenter: ComposerDetailsFragment) : ActionCallback<Unit> {
    override fun invoke() {
        val preferences = AppPreferences.sharedPreferences()
        val sortMode = preferences.getInt("filteredAlbumListState_sortMode", 0)
        val descending = preferences.getBoolean("filteredAlbumListState_isDescending", false)
        val sortModifier = preferences.getInt("filteredAlbumListState_sortModifier", 0)
        val state = presenter.state
        PlaybackHelper.showAddToPlaylist(
            MediaQueries.queryGenres(state.composer, presenter.context, state.filter, sortMode, descending, sortModifier)
        )
    }
}
