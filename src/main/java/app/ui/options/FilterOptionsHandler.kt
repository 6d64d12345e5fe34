/*
 * Maps a genre row's tap to a genre details screen, and its menu picks to playback posts of the
 * genre's tracks in the track list's stored sort. Holders other than GenreListItem, or holders
 * without an item, return false so the event is left to other handlers.
 */
package app.ui.options

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import app.actions.PlaybackHelper
import app.events.EventSubscriber
import app.filter.MediaFilter
import app.genres.GenreListItem
import app.helpers.MediaQueries
import app.logging.logDebug
import app.media3.MediaActions
import app.nav.screens.GenreDetailsScreen
import app.ui.menu2.TrackSelectMenuBase
import app.util5.writeFilter
import app.util5.writeGenre
import app.views.ButtonHolder
import app.views.PositionCheckable
import prirelor.gmmp.R
import settings.AppPreferences

/**
 * The row handler of the genre list under its [filter]: a tap opens the genre's details, the row
 * menu plays or queues the genre's tracks in the saved track sort.
 */
class FilterOptionsHandler(val filter: MediaFilter) : TrackSelectMenuBase() {

    override fun onMenuItemSelected(context: Context, holder: ButtonHolder, menuItem: MenuItem): Boolean {
        val item = (holder as? GenreListItem)?.item ?: return false
        val index = indexOfMenuItem(menuItem)
        val preferences = AppPreferences.sharedPreferences()
        // These defaults differ from FilteredArtistMenu's: they are read under the track list's
        // keys, and with nothing stored they are mode 3, ascending, modifier 0.
        val sortMode = preferences.getInt("trackListState_sortMode", 3)
        val isDescending = preferences.getBoolean("trackListState_isDescending", false)
        val sortModifier = preferences.getInt("trackListState_sortModifier", 0)
        val query = MediaQueries.queryPlaylists(item, context, filter, sortMode, isDescending, sortModifier)
        // Slot 0, 1, 2 or 5 posts the query as a one-element list. Otherwise only add to playlist
        // is handled, and any other item returns false.
        if (index != -1) {
            MediaActions.logMediaAction(index, item.name)
            MediaActions.postMediaList(arrayListOf(query), index, sortMode)
            return true
        }
        if (menuItem.itemId == R.id.action_add_queue) {
            PlaybackHelper.addToPlaylist(listOf(query))
            return true
        }
        return false
    }

    override fun onItemPrimaryAction(context: Context, holder: PositionCheckable): Boolean {
        val item = (holder as? GenreListItem)?.item ?: return false
        logDebug(this, item.name)
        val params = Bundle()
        // Unlike the artist row, this sets no shared-element transition: the bundle holds only the
        // genre and the filter under "filter_type".
        params.writeGenre(item)
        params.writeFilter(filter, "filter_type")
        EventSubscriber.post(GenreDetailsScreen().also { it.arguments = params })
        return true
    }
}
