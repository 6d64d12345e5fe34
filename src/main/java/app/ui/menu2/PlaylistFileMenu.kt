/*
 * Handles overflow-menu and tap actions for smart-playlist file rows. Indexed menu items go to
 * MediaActions.dispatchArtworkAction. Other ids play the playlist's query, ask for delete
 * confirmation, open the file editor, or pin the file as a library view for the current navigation
 * mode. The export id posts the file path as generic event 204. A tap reloads the playlist's rules
 * from its file and opens the smart details screen with a file filter and the playlist's grouping,
 * order and name.
 */
package app.ui.menu2

import android.content.Context
import android.view.MenuItem
import app.actions.MediaMapper
import app.actions.PlaybackHelper
import app.callbacks.PlayerCallback
import app.event.AlertDialogEvent
import app.event.GenericEvent
import app.albums2.SmartPlaylistFileFilter
import app.galnetix.ItemViewHolder
import app.helpers.MediaQueries
import app.norrolix.LibraryView
import app.norrolix.LibraryViewRegistry
import app.media.AppUtils as MediaLists
import app.media3.MediaActions
import app.nav.screens.SmartDetailsScreen
import app.nav.screens.FennoNiaScreen
import app.player3.OrientationChecker
import app.prefs.ChoicePreference as PreferenceDelegate
import app.util5.AppUtils as AppUtils5
import app.views.ButtonHolder
import app.views.PositionCheckable
import prirelor.gmmp.R
import org.greenrobot.eventbus.EventBus

class PlaylistFileMenu : TrackSelectMenuBase() {
    override fun onMenuItemSelected(context: Context, holder: ButtonHolder, menuItem: MenuItem): Boolean {
        val item = (holder as? ItemViewHolder)?.item ?: return false
        val index = indexOfMenuItem(menuItem)

        // Indexed items return immediately, before any id check.
        if (index != -1) {
            MediaActions.dispatchArtworkAction(context, item, index)
            return true
        }

        if (menuItem.itemId == R.id.action_play) {
            val query = MediaQueries.queryByRequest(item, context)
            PlaybackHelper.showAddToPlaylist(query)
        } else if (menuItem.itemId == R.id.action_queue) {
            val wrappedList = MediaLists.wrapInList(item)
            // canQueue is false when the wrapped list is empty, the first entry has no file, or
            // isFileSafe rejects it. In that case no dialog is shown and the method still returns
            // true.
            val canQueue = (wrappedList.firstOrNull()?.file?.let { MediaMapper.isFileSafe(context, it) } ?: false)

            if (canQueue) {
                val callback = PlayerCallback(wrappedList, 6)
                // A single entry names its file in the message; otherwise the generic playlist
                // description is used.
                val str = if (wrappedList.size == 1) {
                    String.format(context.getString(R.string.format_delete_list_message), wrappedList.first().file?.name)
                } else {
                    String.format(context.getString(R.string.format_delete_list_message), context.getString(R.string.playlist_desc))
                }

                EventBus.getDefault().post(
                        AlertDialogEvent(
                                context.getString(R.string.action_delete),
                                str,
                                context.getString(R.string.action_delete),
                                callback,
                                context.getString(R.string.button_cancel),
                                null,
                                96))
                return true
            }
        } else if (menuItem.itemId == R.id.action_edit) {
            // Without a backing file nothing is posted and control reaches the final return true.
            item.file?.let { playlistFile ->
                EventBus.getDefault().post(
                        FennoNiaScreen(null).apply {
                            // The editor finds the playlist by the file's absolute path.
                            arguments.putString("fennoNiaState_playlistFileKey", playlistFile.absolutePath)
                        })
                return true
            }
        } else if (menuItem.itemId == R.id.action_pin_top_level) {
            val navigationMode: String by PreferenceDelegate(OrientationChecker.INSTANCE, "uiSettings_navigationMode", "DRAWER", "DRAWER")

            // "DRAWER" and "BOTTOM" have their own lists; any other stored value uses the tab
            // list.
            val norroLix: List<LibraryView> = when (navigationMode) {
                "DRAWER" -> LibraryViewRegistry.norroLix
                "BOTTOM" -> LibraryViewRegistry.libraryBottomNavViews
                else -> LibraryViewRegistry.libraryTabViews
            }

            item.file?.absolutePath?.let { absolutePath ->
                val isAlreadyPinned = norroLix.any { it.getExtras() == absolutePath }

                if (!isAlreadyPinned) {
                    // the navigation mode is read again before saving
                    when (navigationMode) {
                        "DRAWER" -> LibraryViewRegistry.norroLix = norroLix + LibraryView(item.name, 13, absolutePath)
                        "BOTTOM" -> LibraryViewRegistry.libraryBottomNavViews = norroLix + LibraryView(item.name, 13, absolutePath)
                        else -> LibraryViewRegistry.libraryTabViews = norroLix + LibraryView(item.name, 13, absolutePath)
                    }
                }
            }
        } else if (menuItem.itemId == R.id.action_exportLegacySmartPlaylist) {
            // A row without a file posts a null path.
            GenericEvent.postData(204, item.file?.absolutePath)
        }

        return true
    }

    override fun onItemPrimaryAction(context: Context, holder: PositionCheckable): Boolean {
        val item = (holder as? ItemViewHolder)?.item ?: return false
        // Clearing the rules first means load starts from an empty rule list rather than adding to
        // the rules already in memory.
        item.file?.let {
            item.rules.clear()
            item.load(it)
        }

        // A row without a file opens nothing but still reports the tap as handled.
        if (item.file != null) {
            EventBus.getDefault().post(
                    SmartDetailsScreen().apply {
                        item.file?.let { file ->
                            AppUtils5.writeFilterType(this.arguments, SmartPlaylistFileFilter(file.absolutePath))
                            this.arguments.putInt("groupBy", item.groupBy)
                            // "random" is true only when order is 0.
                            this.arguments.putBoolean("random", item.order == 0)
                            this.arguments.putString("playlist_file_display_name", item.name)
                        }
                    })
        }

        return true
    }
}
