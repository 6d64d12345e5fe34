package app.album.details

import app.grid.GridScreen
import app.grid2.AdRecyclerInfo
import app.list.ListItem
import app.ui.base.BasePresenter
import app.media.Playable
import app.selection.SelectionOwner
import app.widgets.ListItem as WidgetListItem
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import kotlin.reflect.KClass

/*
 * The names the album details presenter registers and finds its components (menus, view
 * helpers, context menus) by, in the presenter's handler registry.
 */

/** Registers [component] under the key class [key] (after those already there). */
fun BasePresenter<*>.addComponent(key: KClass<out ListItem>, component: ListItem) = registerItem(key, component)

/** The component under [key] whose class is exactly [type], or null. */
fun <T : ListItem> BasePresenter<*>.findComponent(key: KClass<out ListItem>, type: KClass<out T>): T? =
    findHandler(key, type)

/** Applies the list's grid layout once the view is set (see BasePresenter.setupView). */
fun BasePresenter<*>.setRecyclerConfig(screen: GridScreen?, config: AdRecyclerInfo): Boolean = setupView(screen, config)

/** Whether the screen is started (between ON_START and ON_STOP). */
fun BasePresenter<*>.isActive(): Boolean = isInForeground()

/** Reports the position of [track] in [tracks] (by id, plus [offset]) to the selection delegate. */
fun SelectionOwner.postCurrentTrack(tracks: List<Playable>, track: Playable, offset: Int) =
    SelectionOwner.ListPositionHelper.notifyIndexOfId(this, tracks, track, offset)

/** Shows [formats] as the item layouts of the track list in [viewMode]. */
fun MediaListView.setItemLayouts(viewMode: Int, formats: List<WidgetListItem>) = updateItems(viewMode, formats)

/** Shows [formats] in [viewMode], with the player header when [showPlayer] is set. */
fun MediaListView.applyLayout(viewMode: Int, formats: List<WidgetListItem>, showPlayer: Boolean) =
    updateList(viewMode, formats, showPlayer)

/** Redraws the list items. */
fun MediaListView.invalidateItems() = refreshContent()

/** Follows the accent color [colorKey] while [scope] lasts. */
fun MediaListView.observeAccentColor(scope: AndroidLifecycleScopeProvider, colorKey: String) = loadItems(scope, colorKey)
