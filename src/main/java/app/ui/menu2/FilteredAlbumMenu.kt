/*
 * Handles overflow-menu and tap actions for album-artist rows in a filtered list. Menu actions
 * read three sort preferences: mode, direction and modifier. An indexed item goes to
 * MediaActions.dispatchTrackAction. Otherwise the id selects an album query for add-to-playlist,
 * the tag editor, a delete confirmation, or the artist-art selector screen. A tap follows the same
 * shared-element and argument steps as album rows. It writes the album artist instead of an album
 * and opens the album-artist details page.
 */
package app.ui.menu2

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import androidx.core.view.ViewCompat
import app.actions.MultiCaseCallback
import app.actions.PlaybackHelper
import app.actions.PlaylistActions
import albumartist.AlbumArtistViewHolder
import app.backstack.BackstackStore
import app.callback3.SharedElementPair
import app.event.AlertDialogEvent
import app.event.DetailsArtEvent
import app.events.EventSubscriber
import app.helpers.MediaQueries
import app.logging.logDebug
import app.media3.MediaActions
import app.filter.MediaFilter as Filter
import app.nav.screens.AlbumArtistDetailsAltPage
import app.nav.screens.ArtistArtSelectorScreen
import settings.AppPreferences
import app.util5.AppUtils as AppUtils5
import app.views.ButtonHolder
import app.views.PositionCheckable
import prirelor.gmmp.R
import org.greenrobot.eventbus.EventBus
import java.util.Date

class FilteredAlbumMenu(
        val navigator: BackstackStore,
        val filter: Filter
        ) : TrackSelectMenuBase() {
    override fun onMenuItemSelected(context: Context, holder: ButtonHolder, menuItem: MenuItem): Boolean {
        val item = (holder as? AlbumArtistViewHolder)?.item ?: return false
        // -1 means the menu item is not indexed; indexed items win over the id checks below.
        val index = indexOfMenuItem(menuItem)

        val preferences = AppPreferences.sharedPreferences()
        // All three preferences default to 0 or false when unset, which is different from the
        // album-details defaults.
        val sortMode = preferences.getInt("filteredAlbumListState_sortMode", 0)
        val isDescending = preferences.getBoolean("filteredAlbumListState_isDescending", false)
        val sortModifier = preferences.getInt("filteredAlbumListState_sortModifier", 0)

        if (index != -1) {
            // This call takes context first and passes the sort values in a different order than
            // the queue dispatcher.
            MediaActions.dispatchTrackAction(context, item, filter, index, sortMode, isDescending, sortModifier)
        } else if (menuItem.itemId == R.id.action_play) {
            val query = MediaQueries.queryAlbums(item, context, filter, sortMode, isDescending, sortModifier)
            PlaybackHelper.showAddToPlaylist(query)
        } else if (menuItem.itemId == R.id.action_addtoplaylist) {
            PlaylistActions.openTagEditor(context, item, filter)
        } else if (menuItem.itemId == R.id.action_queue) {
            // The dialog carries this callback, built with case 0, the item and the filter. The
            // message uses the item's name.
            val callback = MultiCaseCallback(0, item, filter)
            val str = String.format(context.getString(R.string.format_delete_list_message), item.name)
            EventBus.getDefault().post(
                    AlertDialogEvent(
                            context.getString(R.string.action_delete),
                            str,
                            context.getString(R.string.action_delete),
                            callback,
                            context.getString(R.string.button_cancel),
                            null,
                            96))
        } else if (menuItem.itemId == R.id.action_chooseartistart) {
            // The selector receives the item's id and name under "_id" and "artist", and its
            // author field under "artist_art".
            EventBus.getDefault().post(
                    ArtistArtSelectorScreen().also {
                        Date(0L)
                        it.arguments.putLong("_id", item.id)
                        it.arguments.putString("artist", item.name)
                        it.arguments.putString("artist_art", item.author)
                    })
        }

        return true
    }

    override fun onItemPrimaryAction(context: Context, holder: PositionCheckable): Boolean {
        val item = (holder as? AlbumArtistViewHolder)?.item ?: return false
        logDebug(this, item.name)

        val imageViewInTransition = (holder as? AlbumArtistViewHolder)?.artView
        val transitionName = imageViewInTransition?.let { ViewCompat.getTransitionName(it) }
        // Only "no_transition" blocks the shared element; a view with no name is registered under
        // an empty string.
        if (imageViewInTransition != null && transitionName != "no_transition") {
            val pair = SharedElementPair(imageViewInTransition, transitionName ?: "")
            navigator.putEntry(pair, false)
        }

        val params = Bundle()
        AppUtils5.writeAlbumArtist(params, item)
        AppUtils5.writeFilter(params, filter, "filter_type")
        // "transition" goes into the page arguments only for a real transition name.
        if (transitionName != null && transitionName != "no_transition") {
            params.putString("transition", transitionName)
        }
        // The art event uses the item's author field, not its name.
        EventSubscriber.post(DetailsArtEvent(item.author))
        EventSubscriber.post(
                AlbumArtistDetailsAltPage().also {
                    it.arguments = params
                })

        return true
    }
}
