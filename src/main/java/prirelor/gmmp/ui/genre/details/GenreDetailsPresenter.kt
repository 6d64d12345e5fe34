/*
 * Builds the state for a genre details screen from its launch bundle and restores it through
 * StateRegistry, after narrowing any incoming artist filter to this genre's id. Once a view is
 * attached, it registers lifecycle behaviors (view pager, toolbar, FAB, fragment container) and
 * menu behaviors whose actions pass the genre, the filter and the saved sort settings to
 * ArtistHelpers, PlaylistDialogs and TagEditor. onAttach observes the same state, refreshing the
 * pager pages and showing or hiding the entries view on each change.
 */
package prirelor.gmmp.ui.genre.details

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.LifecycleOwner
import filter.ArtistFilter
import filter.ArtistFilterById
import viewstate.ViewStateKey
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BaseContainerPresenter
import prirelor.gmmp.ui.shared.behavior.container.FragmentContainerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.fab.FabBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar.ToolbarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.viewpager.ViewPagerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.viewpager.ViewPagerWithFabBehavior
import model.GenreInfo
import pd.MenuBehavior
import menu.MenuBehaviorConfig
import genredetails.GenreDetailsState
import genredetails.GenreDetailsView
import event.ShuffleChangeEvent
import viewselect.ViewSelectBehavior
import a9.ArtistHelpers
import dialog.PlaylistDialogs
import dialog.TagEditor
import prefs.SettingsStore
import state.StateRegistry
import playlist.PlaylistHelpers

class GenreDetailsPresenter(
	context: Context,
	bundle: Bundle
) : BaseContainerPresenter<GenreDetailsView>(context) {

	class Factory : PresenterFactoryBase<GenreDetailsPresenter>()

	/**
	 * Built during construction. A bundle with no "_id" gives a genre id of -1, and one with no
	 * "genre" gives an empty name.
	 */
	private val state = GenreDetailsState().also {
		it.genre = GenreInfo(bundle.getLong("_id", -1))
		it.genre.name = bundle.getString("genre", "")
		it.filterType = ArtistHelpers.readFilter(bundle, "filter_type")
		bundle.getString("transition", "none")
		val stateBundle = Bundle()

		// Narrow the incoming filter down to this genre
		val filter = it.filterType
		/**
		 * If the incoming filter is an ArtistFilter, it is combined with the genre-id filter. If
		 * it is null or of another type, the genre-id filter replaces it. The result goes into a
		 * fresh bundle, not into the launch bundle.
		 */
		ArtistHelpers.writeFilter(
				stateBundle,
				(filter as? ArtistFilter)?.combinedWith(ArtistFilterById(it.genre.id, 1))
						?: ArtistFilterById(it.genre.id, 1),
				"filter_type")

		/**
		 * Only the fresh bundle holding the narrowed filter is passed to restore.
		 */
		StateRegistry.restore(it, stateBundle)
		/**
		 * Set after restore, so the first entry is selected whatever index the restore left.
		 */
		it.entries.index = 0
	}

	override fun onAttach(lifecycleOwner: LifecycleOwner) {
		StateRegistry.observe(state, lifecycleOwner) {
			// Matches by exact class, so subclasses are ignored. first throws if the list is
			// non-null but holds no ViewPagerBehavior, so onViewAttached must already have
			// registered one.
			val viewPagerBehavior = behaviors(LifecycleBehavior::class)
					?.first { it::class.java == ViewPagerBehavior::class.java } as ViewPagerBehavior?

			viewPagerBehavior?.refreshPages(true)
			(view as? GenreDetailsView)?.let {
				// Hides the entries view only when exactly one entry exists. For example, a size
				// of 1 gives GONE, while 0 or 2 gives VISIBLE.
				it.entriesView.visibility = if (state.entries.list.size == 1) View.GONE else View.VISIBLE
			}
		}
	}

	override val layoutId: Int
		get() = R.layout.frag_genre_details

	override fun pauseBehaviors() {
		super.pauseBehaviors()

		view?.let {
			it as GenreDetailsView
			it.bindGenre(state.genre, !debugEnabled)
			// This only hides the view. Making it visible again is left to the observer in
			// onAttach.
			if (state.entries.list.size == 1) it.entriesView.visibility = View.GONE
		}
	}

	override fun onViewAttached() {
		super.onViewAttached()

		view?.let {
			addBehavior(LifecycleBehavior::class, ViewPagerBehavior(it, state))
			addBehavior(LifecycleBehavior::class, ToolbarBehavior(this, it, false))
			addBehavior(LifecycleBehavior::class, ViewPagerWithFabBehavior(it, this, it, state))
			addBehavior(FragmentContainerBehavior::class, FragmentContainerBehavior(this, it, state))
			// The FAB uses the same fixed arguments as menuShuffle (5, 3, false, 0) rather than
			// the stored sort settings.
			addBehavior(LifecycleBehavior::class, FabBehavior(it,
					{ ArtistHelpers.playTracks(context, state.genre, state.filter, 5, 3, false, 0) }, null))

			addBehavior(MenuBehavior::class, ViewSelectBehavior(ViewStateKey("viewSelectState_genreNorroLix")))
			addBehavior(MenuBehavior::class, MenuBehaviorConfig(
					menuResId = R.menu.menu_gm_genre_details,
					menuItemActions = mapOf<Int, () -> Unit>(
							R.id.menuPlay to {
								// The sort settings are read on each click, so later changes take
								// effect. The defaults are 3, false and 0. The four play actions
								// differ only in the fourth argument: 0, 1, 2 and 6.
								val playlistSortMode = SettingsStore.settings.getInt("filteredTrackListState_sortMode", 3)
								val playlistSortAscending = SettingsStore.settings.getBoolean("filteredTrackListState_isDescending", false)
								val playlistSortModifiers = SettingsStore.settings.getInt("filteredTrackListState_sortModifier", 0)
								ArtistHelpers.playTracks(context, state.genre, state.filter, 0, playlistSortMode, playlistSortAscending, playlistSortModifiers)
							},
							R.id.menuPlayNext to {
								val playlistSortMode = SettingsStore.settings.getInt("filteredTrackListState_sortMode", 3)
								val playlistSortAscending = SettingsStore.settings.getBoolean("filteredTrackListState_isDescending", false)
								val playlistSortModifiers = SettingsStore.settings.getInt("filteredTrackListState_sortModifier", 0)
								ArtistHelpers.playTracks(context, state.genre, state.filter, 1, playlistSortMode, playlistSortAscending, playlistSortModifiers)
							},
							R.id.menuEnqueue to {
								val playlistSortMode = SettingsStore.settings.getInt("filteredTrackListState_sortMode", 3)
								val playlistSortAscending = SettingsStore.settings.getBoolean("filteredTrackListState_isDescending", false)
								val playlistSortModifiers = SettingsStore.settings.getInt("filteredTrackListState_sortModifier", 0)
								ArtistHelpers.playTracks(context, state.genre, state.filter, 2, playlistSortMode, playlistSortAscending, playlistSortModifiers)
							},
							R.id.menuEnqueueShuffled to {
								val playlistSortMode = SettingsStore.settings.getInt("filteredTrackListState_sortMode", 3)
								val playlistSortAscending = SettingsStore.settings.getBoolean("filteredTrackListState_isDescending", false)
								val playlistSortModifiers = SettingsStore.settings.getInt("filteredTrackListState_sortModifier", 0)
								ArtistHelpers.playTracks(context, state.genre, state.filter, 6, playlistSortMode, playlistSortAscending, playlistSortModifiers)
							},
							R.id.menuShuffle to { ArtistHelpers.playTracks(context, state.genre, state.filter, 5, 3, false, 0) },
							R.id.menuAddToPlaylist to {
								val playlistSortMode = SettingsStore.settings.getInt("filteredTrackListState_sortMode", 3)
								val playlistSortAscending = SettingsStore.settings.getBoolean("filteredTrackListState_isDescending", false)
								val playlistSortModifiers = SettingsStore.settings.getInt("filteredTrackListState_sortModifier", 0)
								// PlaylistHelpers.create takes the sort values in a different
								// order from playTracks: mode, modifiers, context, filter, genre,
								// then the boolean.
								PlaylistDialogs.show(PlaylistHelpers.create(playlistSortMode, playlistSortModifiers, context, state.filter, state.genre, playlistSortAscending))
							},
							R.id.menuTagEditor to { TagEditor.open(context, state.genre, state.filter) }
					),
					onShow = {
						if (ShuffleChangeEvent.currentMode() == 0)
							it.findItem(R.id.menuEnqueueShuffled)?.isVisible = false
					}
			))
		}
	}
}
