/*
 * Presenter for the playlist picker. It reuses the playlist list logic and reads two inputs when
 * it is built: the append flag from the arguments and the sticky event carrying the selected
 * files. Once a view is attached, buildItems registers the menus, refresher, import action, FAB
 * behaviour and back-stack store. The FAB opens a name dialog whose DialogInputHandler writes a
 * new playlist from the same selection.
 */
package app.playlistadd

import prirelor.gmmp.R
import android.content.Context
import android.os.Bundle
import android.text.InputType
import app.event.DialogRequest
import app.backstack.BackstackStore
import app.viewmodel.BaseAdViewModel as Behavior
import org.greenrobot.eventbus.EventBus as EventHub
import app.dispatch2.FabHost
import app.dispatch2.FabShowAction
import app.events.EventSubscriber as EventHelper
import app.grid.GridRefresher
import app.menu2.MenuHost
import app.playlistlist.PlaylistListState
import app.playlistlist.PlaylistListViewModel
import app.sort.SortMenuCallback as AddToPlaylistMenuCallback
import app.preferences.ViewModeMenuCallback
import app.ui.base.PresenterViewModel
import app.ui.menu2.ActionHandler as ActionBehavior
import app.ui.menu2.PlaylistImportAction
import app.ui.presenter.ListView

class AddToPlaylistViewModel(context: Context, bundle: Bundle?) : PlaylistListViewModel(context, bundle) {
    /**
     * Defaults to true when there is no bundle or the key is absent.
     */
    val playlistAppend = bundle?.getBoolean("playlistAppend", true) ?: true
    /**
     * Property initializers run before the init block, so the sticky event is read here before
     * init removes it. This field is null if no event was posted.
     */
    val playlistHolder = EventHub.getDefault().getStickyEvent(PlaylistAddToSelectedFiles::class.java)

    override val layoutResId: Int
        get() = R.layout.frag_playlist_add

    init {
        // Removing the sticky event here means a later picker does not pick up this same selection
        // again.
        EventHelper.removeStickyEvent(PlaylistAddToSelectedFiles::class.java)
    }

    override fun buildItems() {
        // Items are registered only while a view is attached; with no view, nothing is registered.
        val listView = view
        if (listView != null) {
            registerItem(MenuHost::class, ViewModeMenuCallback(R.menu.menu_view_mode, state))
            registerItem(MenuHost::class, AddToPlaylistMenuCallback(R.menu.menu_playlist_add_selector, state))
            registerItem(Behavior::class, GridRefresher(context, listView, state))
            registerItem(ActionBehavior::class, PlaylistImportAction(playlistHolder, playlistAppend))
            // The cast requires the view to implement FabHost, which AddToPlaylistFragment does.
            registerItem(Behavior::class, FabShowAction(listView as FabHost, { onFabClicked() }, null))
            registerItem(Behavior::class, BackstackStore(state))
        }
    }

    /**
     * The button of the picker: asks for a new playlist's name; the playlist is made with the
     * selected files (DialogInputHandler).
     */
    fun onFabClicked() {
        EventHub.getDefault().post(DialogRequest(
            getString(R.string.create_playlist),
            getString(R.string.choose_playlist_name),
            InputType.TYPE_CLASS_TEXT,
            getString(R.string.edit_playlist_name),
            null,
            DialogInputHandler(this)
        ))
    }

    /**
     * Holder type that the fragment fetches from its ViewModelStore to keep this presenter across
     * setups.
     */
    class Factory : PresenterViewModel<AddToPlaylistViewModel>()
}
