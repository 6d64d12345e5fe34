/*
 * Handles overflow-menu and tap actions for album rows. Menu actions first read the album-details
 * sort mode and direction from shared preferences. An indexed menu item goes to
 * MediaActions.dispatchQueueAction. Otherwise the item id selects one of four actions: a track
 * query for the add-to-playlist flow, the tag editor, a delete confirmation dialog, or the
 * album-art selector page. A tap registers the row's art view as a shared element when it has a
 * usable transition name, then posts an art event and the details page with the album, filter and
 * transition name in its arguments.
 */
package app.ui.menu2

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import androidx.core.view.ViewCompat
import app.actions.PlaybackHelper
import app.actions.PlaylistActions
import app.adapter.AlbumViewHolder
import app.backstack.BackstackStore
import app.callback3.SharedElementPair
import app.event.AlertDialogEvent
import app.event.DetailsArtEvent
import app.events.EventSubscriber
import app.helpers.MediaQueries
import app.lambda.MultiActionLambda
import app.logging.logDebug
import app.media3.MediaActions
import app.filter.MediaFilter as Filter
import app.nav.screens.AlbumArtSelectorPage
import app.nav.screens.AlbumDetailsAltPage
import settings.AppPreferences
import app.util5.AppUtils as AppUtils5
import app.views.ButtonHolder
import app.views.PositionCheckable
import prirelor.gmmp.R
import org.greenrobot.eventbus.EventBus

class AlbumDetailsMenu(
        val navigator: BackstackStore,
        val filter: Filter
        ) : TrackSelectMenuBase() {
    override fun onMenuItemSelected(context: Context, holder: ButtonHolder, menuItem: MenuItem): Boolean {
        val album = (holder as? AlbumViewHolder)?.album ?: return false
        // indexOfMenuItem returns -1 for items that are not indexed; indexed items are handled
        // before any id check.
        val index = indexOfMenuItem(menuItem)

        val preferences = AppPreferences.sharedPreferences()
        // An unset preference falls back to sort mode 4 and ascending order.
        val sortMode = preferences.getInt("albumDetailsState_sortMode", 4)
        val isDescending = preferences.getBoolean("albumDetailsState_isDescending", false)

        if (index != -1) {
            MediaActions.dispatchQueueAction(index, sortMode, album, filter, context, isDescending)
        } else if (menuItem.itemId == R.id.action_play) {
            val query = MediaQueries.queryTracksDefault(sortMode, 16, album, filter, context, isDescending)
            PlaybackHelper.showAddToPlaylist(query)
        } else if (menuItem.itemId == R.id.action_addtoplaylist) {
            PlaylistActions.openTagEditor(context, album, filter)
        } else if (menuItem.itemId == R.id.action_queue) {
            // The callback is carried by the confirmation dialog together with the album and
            // filter. The message is the format string filled with the album name.
            val callback = MultiActionLambda(2, album, filter)
            val str = String.format(context.getString(R.string.format_delete_list_message), album.name)
            EventBus.getDefault().post(
                    AlertDialogEvent(
                            context.getString(R.string.action_delete),
                            str,
                            context.getString(R.string.action_delete),
                            callback,
                            context.getString(R.string.button_cancel),
                            null,
                            96))
        } else if (menuItem.itemId == R.id.action_choosealbumart) {
            // The selector page gets the album written into its own arguments Bundle before it is
            // posted.
            EventBus.getDefault().post(
                    AlbumArtSelectorPage().also {
                        AppUtils5.writeAlbum(it.arguments, album)
                    })
        }

        return true
    }

    override fun onItemPrimaryAction(context: Context, holder: PositionCheckable): Boolean {
        val item = (holder as? AlbumViewHolder)?.album ?: return false
        logDebug(this, item.name)

        val imageViewInTransition = (holder as? AlbumViewHolder)?.albumArtView
        val transitionName = imageViewInTransition?.let { ViewCompat.getTransitionName(it) }
        // The "no_transition" name marks a view that must not be shared. In that case no entry is
        // added to the back stack and no transition argument is passed.
        if (imageViewInTransition != null && transitionName != "no_transition") {
            val pair = SharedElementPair(imageViewInTransition, transitionName ?: "")
            navigator.putEntry(pair, false)
        }

        val params = Bundle()
        AppUtils5.writeAlbum(params, item)
        AppUtils5.writeFilter(params, filter, "filter_type")
        // The details page receives "transition" only when the view has a real name, so a missing
        // key there means no shared-element animation.
        if (transitionName != null && transitionName != "no_transition") {
            params.putString("transition", transitionName)
        }
        // The art event is posted before the page event.
        EventSubscriber.post(DetailsArtEvent(item.label))
        EventSubscriber.post(
                AlbumDetailsAltPage().also {
                    it.arguments = params
                })

        return true
    }
}
