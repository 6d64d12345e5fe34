/*
 * Presents the playlist list. clearCache lazily builds a paged list and a data source from the
 * playlist DAO, using a query derived from the current sort settings. Attaching the view registers
 * the menu, recycler, filter, context menu and transition behaviors, all bound to the shared
 * PlaylistListState. Relay events invalidate the paged data source. SectionMapper groups loaded
 * playlists by the same sort key, and SectionsConsumer stores the groups in the state and shows
 * them on any attached view.
 */
package prirelor.gmmp.ui.playlist.list

import actions.AddPlaylistAction
import android.content.Context
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.LifecycleOwner
import contextkey.ContextMenuKey
import contextkey.ContextMenuKeyBehavior
import contextmenu.ContextMenuBehavior
import events.EventRelay
import fields.SortableField
import filter.ListFilterBehavior
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.base.metadata.BaseMetadataListPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import a9.ArtistHelpers
import list.ListView
import mapping.Mapper
import menu.AddPlaylistMenuBehavior
import pd.FilterMetadataKey
import pd.MenuBehavior
import menu.MenuBehaviorConfig
import metadata.MetadataLinesModel
import model.PlaylistItem
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import playlists.NewPlaylistHandler
import playlists.PlaylistListState
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import query.ArtistSortItem
import query.QueryBuilder
import reactive.CallableSource
import sections.SectionsResult
import settings.EnqueueSettings
import sort.SortMenuBehavior
import util.SectionsRequest
import util.collectSingle
import viewmode.ViewModeBehavior
import viewmode.ViewModes
import workers.WorkerSchedulers

open class PlaylistListPresenter(context: Context, savedState: Bundle?)
	: BaseMetadataListPresenter(context)
{
	override val viewModel = PlaylistListState(this@PlaylistListPresenter)

	override val layoutId get() = R.layout.frag_playlist_list

	init
	{
		// The add button is shown only when a bundle is supplied and its childFragment flag is
		// absent or false; a null bundle keeps it hidden.
		viewModel.showAddButton = savedState != null && !savedState.getBoolean("childFragment", false)
	}

	override fun clearCache()
	{
		val playlistDao = GMDatabase.getInstance(context)
			.playlistDao()

		// Each piece is built only while it is still null, so repeated calls keep the existing
		// paged list and data source; each branch builds its own query from the sort settings
		// current at that moment.
		if(viewModel.pagedList == null)
		{
			val sortKey = viewModel.sortSettings.sortKey
				.value
			val desc = viewModel.sortSettings.descending
				.value
			ArtistHelpers.log(this, "Refreshing playlist list. sort: $sortKey desc: $desc")

			val query = buildPlaylistQuery()

			setupPagedList(playlistDao.pagedPlaylists(query.build()))
		}

		if(viewModel.dataSource == null)
		{
			val query = buildPlaylistQuery()

			viewModel.dataSource = playlistDao.playlistSource(query.build())
		}
	}

	// Every view mode shares the same metadata lines.
	override fun setLines(lines: List<MetadataLinesModel>)
	{
		for(viewMode in ViewModes.ALL)
		{
			viewModel.metadataLines[viewMode] = lines
		}
	}

	override fun resetLines()
	{
		// The default is one lines model holding a single formatting template, which setLines then
		// stores under every view mode.
		val linesModel = MetadataLinesModel(0)
		linesModel.addLine("<align=left><typeface=sans-serif><size=16>%fn%")

		setLines(listOf(linesModel))
	}

	override fun subscribeToDataSource(lifecycleOwner: LifecycleOwner)
	{
		super.subscribeToDataSource(lifecycleOwner)

		// Every relay event invalidates the current paged list's data source so the list can
		// reload; before a paged list exists the event does nothing.
		EventRelay.get()
			.subscribe { viewModel.pagedList?.dataSource?.invalidate() }
	}

	open fun setupBehaviors()
	{
		val listView = view as ListView<PlaylistItem>? ?: return

		// The add-playlist menu behavior is registered only when the check in init allowed the add
		// button.
		if(viewModel.showAddButton)
		{
			addBehavior(MenuBehavior::class,
				AddPlaylistMenuBehavior(AddPlaylistAction()))
		}

		addBehavior(MenuBehavior::class,
			ViewModeBehavior(R.menu.menu_gm_shared_view_mode, viewModel))

		addBehavior(MenuBehavior::class,
			SortMenuBehavior(R.menu.menu_gm_sort_playlist_list, viewModel))

		addBehavior(MenuBehavior::class,
			MenuBehaviorConfig(R.menu.menu_gm_playlist_list,
				ArtistHelpers.singletonMap(
					R.id.menuAdd to ::onAddNewPlaylist), null))

		addBehavior(LifecycleBehavior::class,
			RecyclerBehavior(context, listView, viewModel))

		addBehavior(FilterMetadataKey::class, ListFilterBehavior(viewModel))

		addBehavior(ContextMenuBehavior::class,
			ContextMenuBehavior(context, R.menu.menu_gm_context_playlist_list, menuFilter = ::filterMenu))

		addBehavior(ContextMenuKey::class, ContextMenuKeyBehavior(context, listView))

		addBehavior(LifecycleBehavior::class, TransitionBehavior(viewModel))
	}

	fun onAddNewPlaylist()
	{
		// The DAO lookup runs on the io worker scheduler, and its result is observed on EventRelay
		// and handed to NewPlaylistHandler together with this presenter.
		CallableSource { GMDatabase.getInstance(context).playlistDao() }
			.subscribeOn(WorkerSchedulers.io)
			.observeOn(EventRelay.get())
			.collectSingle(NewPlaylistHandler(this))
	}

	fun filterMenu(item: ContextMenuObservableItem, menu: Menu)
	{
		// When the enqueue setting mode is 0 the shuffled-enqueue entry is hidden; otherwise the
		// menu stays as inflated.
		if(EnqueueSettings.mode() == 0)
		{
			menu.findItem(R.id.menuContextEnqueueShuffled)?.isVisible = false
		}
	}

	fun buildPlaylistQuery(): QueryBuilder
	{
		// Both casts throw if the settings hold no value or a value of another type.
		val sortKey = viewModel.sortSettings.sortKey.value as Int
		val desc = viewModel.sortSettings.descending.value as Boolean

		// Only the URI (5) and display name (8) sort keys add a sort order.
		val sortFields = when (sortKey)
		{
			5 -> listOf(SortableField.URI)
			8 -> listOf(SortableField.DISPLAY_NAME)
			else -> null
		}?.map { field -> ArtistSortItem(field, desc) } ?: emptyList()

		// Example: sortKey 8 with desc true gives the extra sort [ArtistSortItem(DISPLAY_NAME,
		// true)]; sortKey 3 gives an empty extra list, so only the two fixed fields reach the
		// builder.
		return QueryBuilder(listOf(SortableField.DISPLAY_NAME, SortableField.URI),
		                    extraSortFields = sortFields)
	}

	override fun onViewAttached()
	{
		super.onViewAttached()

		// Behaviors are registered after the base attach work, on each attach.
		setupBehaviors()
	}

	class Factory : PresenterFactoryBase<PlaylistListPresenter>()

	class SectionMapper(private val presenter: PlaylistListPresenter)
		: Mapper<List<Any>, SectionsResult>
	{
		override fun apply(playlists: List<Any>): SectionsResult
		{
			// The sort key is read each time mapping runs, so sections follow the sort in effect
			// then; the cast throws on a missing value.
			val sortKey = presenter.viewModel.sortSettings.sortKey.value as Int

			return SectionsResult(ArtistHelpers.groupByPlaylist(
				SectionsRequest(playlists, sortKey)))
		}
	}

	class SectionsConsumer(private val viewModel: PlaylistListState, private val presenter: PlaylistListPresenter)
		: (SectionsResult) -> Unit
	{
		override fun invoke(sections: SectionsResult)
		{
			// Sections are stored before the view check, so the state keeps them even when no list
			// view is attached to show them.
			viewModel.sections = sections

			val view = presenter.view as ListView<*>? ?: return

			view.showSections(sections)
		}
	}
}
