/*
 * Turns taps and row-menu picks on an artist row into either a details screen or playback posts,
 * reading the album list's stored sort before each menu action. Both callbacks return false when
 * the holder isn't an ArtistViewHolder or has no item, which leaves the event to another handler.
 */
package app.ui.menu2

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import androidx.core.view.ViewCompat
import app.actions.PlaybackHelper
import app.artistlist.ArtistViewHolder
import app.backstack.BackstackStore
import app.callback3.SharedElementPair
import app.event.DetailsArtEvent
import app.events.EventSubscriber
import app.filter.MediaFilter as Filter
import app.helpers.MediaQueries
import app.logging.logDebug
import app.media3.MediaActions
import app.nav.screens.ArtistDetailsScreen
import app.util5.AppUtils as AppUtils5
import app.views.ButtonHolder
import app.views.PositionCheckable
import prirelor.gmmp.R
import settings.AppPreferences

/**
 * The row handler of the artist list (the artist counterpart of FilteredAlbumMenu): a tap opens
 * the artist's details under the list's filter, the row menu plays or queues the artist's tracks
 * in the saved album sort.
 */
class FilteredArtistMenu(
        val navigator: BackstackStore,
        val filter: Filter
) : TrackSelectMenuBase() {

    /**
     * The query is built from the stored sort before the menu item is matched, so one query serves
     * both the list actions and add to playlist. With nothing stored, the defaults are sort mode
     * 0, ascending, modifier 0.
     */
    override fun onMenuItemSelected(context: Context, holder: ButtonHolder, menuItem: MenuItem): Boolean {
        val item = (holder as? ArtistViewHolder)?.item ?: return false
        val index = indexOfMenuItem(menuItem)
        val preferences = AppPreferences.sharedPreferences()
        val sortMode = preferences.getInt("filteredAlbumListState_sortMode", 0)
        val isDescending = preferences.getBoolean("filteredAlbumListState_isDescending", false)
        val sortModifier = preferences.getInt("filteredAlbumListState_sortModifier", 0)
        val query = MediaQueries.queryArtists(item, context, filter, sortMode, isDescending, sortModifier)
        // A selection slot (0, 1, 2 or 5) posts the query as a one-element list, with that slot as
        // the action and the sort mode passed along.
        if (index != -1) {
            MediaActions.logMediaAction(index, item.name)
            MediaActions.postMediaList(arrayListOf(query), index, sortMode)
            return true
        }
        // Apart from the list actions, only add to playlist is handled here; any other item
        // returns false.
        if (menuItem.itemId == R.id.action_add_queue) {
            PlaybackHelper.addToPlaylist(listOf(query))
            return true
        }
        return false
    }

    override fun onItemPrimaryAction(context: Context, holder: PositionCheckable): Boolean {
        val artistHolder = holder as? ArtistViewHolder ?: return false
        val item = artistHolder.item ?: return false
        logDebug(this, item.name)
        val artView = artistHolder.artView
        val transitionName = artView?.let { ViewCompat.getTransitionName(it) }
        // A shared-element pair is registered only for a present art view whose name isn't
        // "no_transition". A null name registers the pair under "" but writes no "transition" key
        // below. For example, the name "art_7" gives both the pair and "transition" = "art_7",
        // while "no_transition" gives neither.
        if (artView != null && transitionName != "no_transition") {
            navigator.putEntry(SharedElementPair(artView, transitionName ?: ""), false)
        }
        val params = Bundle()
        AppUtils5.writeArtist(params, item)
        AppUtils5.writeFilter(params, filter, "filter_type")
        if (transitionName != null && transitionName != "no_transition") {
            params.putString("transition", transitionName)
        }
        // The art event is posted before the details screen.
        EventSubscriber.post(DetailsArtEvent(item.description))
        EventSubscriber.post(ArtistDetailsScreen().also { it.arguments = params })
        return true
    }
}
