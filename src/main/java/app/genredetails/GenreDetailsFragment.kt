/*
 * Builds the presenter for a screen that lists one genre's tracks. The constructor reads the genre
 * id, the genre name and an optional filter from the argument bundle. It merges that filter into a
 * genre query and stores everything in GenreDetailsState for the pager. initialize registers the
 * pager, menu, binder and visibility behaviours against the current view. onCreate ties pager
 * entries to the lifecycle, and onStart posts a reload whenever the layout style changes. Every
 * toolbar and overflow action reads the genre and playback source from that shared state, so both
 * must be set before any action runs.
 */
package app.genredetails

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.LifecycleOwner
import prirelor.gmmp.R
import app.actions.MediaMapper as ActionMaps
import app.media.controls.MediaButtonDefinition
import app.actions.PlaybackHelper
import app.actions.PlaylistActions
import app.media.Artist
import app.viewmodel.BaseAdViewModel as ViewBehavior
import app.util5.AppUtils as BundleUtils
import settings.AppPreferences
import app.container.MenuLifecycleObserver
import app.dispatch2.FabShowAction
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider as LifecycleExtensions
import app.prefs.PrefsReader as PreferenceValues
import app.event.CountEvent as Features
import app.albums2.PlaylistIdQuery as GenreTrackFilter
import app.albums2.MergeableNode as TrackFilter
import app.albums2.MergeableNode as TrackFilterCondition
import org.greenrobot.eventbus.EventBus
import prirelor.gmmp.ui.main.ReloadPageEvent
import ui.pager.PagerHost
import app.helpers.LiveDataFlows
import app.helpers.MediaQueries
import app.helpers.ObservableUtils
import app.media.controls.MediaSessionPresenter
import app.menu.MenuUpdater
import app.nav.screens.LibraryViewSelectScreen
import app.menu2.MenuHost as MenuBehavior
import app.menu2.MenuBinding
import app.media3.MediaActions
import app.action.InvokeAction as ToolbarAction
import app.ui.base.HostedPresenter
import app.ui.base.PresenterViewModel
import ui.pager.ItemBinder
import ui.pager.TabPagerPresenter
import app.ui.visibility.ViewVisibleHandler
import app.work.ViewStateAction
import viewstate.ViewStateAction as ViewSelectAction

open class GenreDetailsFragment(context: Context, args: Bundle) :
    HostedPresenter<GenreDetailsView>(context) {
    val state = GenreDetailsState()

    init {
        // A missing "_id" yields -1, which still builds an Artist; nothing here rejects it.
        val genre = Artist(args.getLong("_id", -1L))
        genre.name = args.getString("genre", "")
        state.genre = genre
        // This must be set before the merge below: requirePlaybackSource uses !! and throws when
        // no filter was read.
        state.playbackSource = BundleUtils.readFilter(args, "filter_type")
        args.getString("transition", "none")
        // The genre id query is the base filter. When the playback source is also a mergeable node
        // its conditions are merged in; otherwise the genre query is written alone.
        val filter: TrackFilter = GenreTrackFilter(state.requireGenre().id)
        val filterArgs = Bundle()
        val condition = state.requirePlaybackSource() as? TrackFilterCondition
        if (condition != null) {
            filter.mergeWith(condition)
        }
        // The combined filter goes back under the key it was read from, and the pager entries are
        // restored from this bundle, so the restored tabs receive the genre-limited query.
        BundleUtils.writeFilter(filterArgs, filter, "filter_type")
        PagerHost.PagerHostHelper.restoreEntries(state, filterArgs)
        state.viewPager.tabMode = 0

        // toolbar action ids, paired in order with their handlers
        val toolbarActionIds = listOf(58, 59, 60, 61, 22, 21)
        // Both lists have six entries, so buildIdMap pairs 58 with onPlay, 59 with onPlayNext, up
        // to 21 with onTagEditor; reordering one list without the other binds buttons to the wrong
        // handlers.
        val toolbarActions = listOf(
            ::onPlay, ::onPlayNext, ::onEnqueue, ::onShuffle, ::onAddToPlaylist, ::onTagEditor
        ).map { ToolbarAction(it) }
        // The cast is unchecked, so a value that is not a MediaButtonDefinition would fail only
        // when it is used, not here.
        @Suppress("UNCHECKED_CAST")
        state.toolbarDelegate.definitions = ActionMaps.buildIdMap(ArrayList(toolbarActions), toolbarActionIds) as Map<Int, MediaButtonDefinition>
    }

    /**
     * Portrait gives true and landscape false; subclasses may override it, and the result is
     * passed to onPresetChanged.
     */
    open fun usesListLayout() = !isLandscape()

    /**
     * GenreDetailsState defaults this preference to 2, so with nothing stored the screen reports
     * grid.
     */
    fun isGridLayout() = state.layoutStyle.value == 2


    /**
     * Refreshes the view with the genre and list mode, then hides the floating button when the
     * pager holds one entry; with no view attached it does nothing, and it never makes the button
     * visible again.
     */
    final override fun pauseObservers() {
        super.pauseObservers()
        val view = view
        val genre = state.requireGenre()
        if (view != null) {
            view.onPresetChanged(genre, usesListLayout())

            val hideViewOnce = state.viewPager.viewPagerEntries.size == 1
            if (hideViewOnce) {
                view.getFab().visibility = View.GONE
            }
        }
    }


    /**
     * Passed to the MenuBinding registered in initialize, which calls it with the genre menu.
     */
    open fun filterMenu(menu: Menu) {

        // With a count of zero the shuffled-enqueue item is hidden in every orientation.
        if (Features.getCount() == 0) {
            menu.findItem(R.id.enqueueShuffled)?.isVisible = false
        }

        // In landscape items are only pinned, never hidden; in portrait a grid layout hides all
        // six playback items and a list layout shows them.
        if (isLandscape()) {

            // wide grid layouts pin the main actions to the toolbar
            if (isGridLayout()) {
                menu.findItem(R.id.play)?.setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS
                )
                menu.findItem(R.id.enqueue)?.setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS
                )
                menu.findItem(R.id.shuffle)?.setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS
                )
                menu.findItem(R.id.addToPlaylist)?.setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS
                )
                menu.findItem(R.id.aboutOption)?.setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS
                )
            }

        } else {
            menu.findItem(R.id.play)?.isVisible = !isGridLayout()
            menu.findItem(R.id.playNext)?.isVisible = !isGridLayout()
            menu.findItem(R.id.enqueue)?.isVisible = !isGridLayout()
            menu.findItem(R.id.shuffle)?.isVisible = !isGridLayout()
            menu.findItem(R.id.addToPlaylist)?.isVisible = !isGridLayout()
            menu.findItem(R.id.tagEditor)?.isVisible = !isGridLayout()
        }

    }

    final override fun onCreate(owner: LifecycleOwner) {
        // The screen's behaviours (menu, pager, buttons) observe its lifecycle.
        super.onCreate(owner)
        // onRefreshViewPagerEntries is passed as the callback, so the pages are repopulated and
        // the button visibility recomputed when entries change.
        PagerHost.PagerHostHelper.bindEntries(state, owner, ::onRefreshViewPagerEntries)
    }

    private fun onRefreshViewPagerEntries() {
        // Matches the TabPagerPresenter registered in initialize by exact class; first throws
        // NoSuchElementException if handlers exist but none has that class.
        val behaviors = getHandlers(ViewBehavior::class)
        if (behaviors != null) {
            (behaviors.first { it.javaClass == TabPagerPresenter::class.java } as TabPagerPresenter)
                .populatePages(true)
        }

        // hide it when there is only one page
        val isSingle = state.viewPager.viewPagerEntries.size == 1
        val view = view
        // Unlike pauseObservers, this path also shows the button again once there is more than one
        // entry.
        if (isSingle) {
            view?.getFab()?.visibility = View.GONE
        } else {
            view?.getFab()?.visibility = View.VISIBLE
        }
    }

    /**
     * skip(1) drops the first emitted value, so only later layout changes post ReloadPageEvent;
     * the scope provider ties the subscription to the owner's lifecycle.
     */
    final override fun onStart(owner: LifecycleOwner) {

        /**
         * React to layout style changes
         */
        ObservableUtils.subscribeWith(
            LiveDataFlows.bindTo(state.layoutStyle.asObservable().skip(1), LifecycleExtensions.from(owner.lifecycle))
        ) { EventBus.getDefault().post(ReloadPageEvent()) }
    }

    /**
     * Evaluated on each read, so it follows the layout style stored at that moment.
     */
    override val layoutResId get() = if (isGridLayout()) {
        R.layout.genre_details_grid_layout

    } else {
        R.layout.genre_details_list_layout
    }


    /**
     * All behaviours are registered against the current view, and with no view nothing is
     * registered.
     */
    final override fun initialize() {

        super.initialize()

        val view = view
        if (view != null) {
            registerItem(ViewBehavior::class, TabPagerPresenter(view, state))
            registerItem(ViewBehavior::class, MenuUpdater(this, view, false))
            registerItem(ViewBehavior::class, ItemBinder(view, this, view, state))
            registerItem(
                MenuLifecycleObserver::class, MenuLifecycleObserver(this, view, state)
            )
            registerItem(
                ViewBehavior::class,
                ViewVisibleHandler(view, {
                    this.view?.onPresetChanged(state.requireGenre(), usesListLayout())
                }, null)
            )

            // Uses the same key as the library view select state held in GenreDetailsState.
            registerItem(
                MenuBehavior::class,
                ViewSelectAction(LibraryViewSelectScreen("viewSelectState_genreNorroLix"))
            )

            /**
             * Overflow menu
             */
            val actionMap = mapOf(
                R.id.play to ::onPlay,
                R.id.playNext to ::onPlayNext,
                R.id.enqueue to ::onEnqueue,
                R.id.enqueueShuffled to ::onEnqueueShuffled,
                R.id.shuffle to ::onShuffle,
                R.id.addToPlaylist to ::onAddToPlaylist,
                R.id.tagEditor to ::onTagEditor
            )

            // The overflow map also binds enqueueShuffled, which has no toolbar button, and
            // filterMenu adjusts the inflated items.
            registerItem(
                MenuBehavior::class,
                MenuBinding(R.menu.menu_gm_genre_details, actionMap, ::filterMenu)
            )
            registerItem(MenuBehavior::class, ViewStateAction(state))

            if (isGridLayout()) {
                // The media session presenter is added only in grid layout.
                registerItem(ViewBehavior::class, MediaSessionPresenter(view, state))
            }
        }
    }

    /**
     * Holds a GenreDetailsFragment presenter and declares nothing beyond its base class.
     */
    class GenreDetailsHost : PresenterViewModel<GenreDetailsFragment>()


    /**
     * Reads the filtered track list sort settings, falling back to mode 3, not descending and
     * modifier 0, then dispatches the genre and filter with code 0; onPlayNext and onEnqueue
     * repeat this with codes 1 and 2.
     */
    private fun onPlay() {
        val sortMode = PreferenceValues.getNumber(3, "filteredTrackListState_sortMode").toInt()
        val isDescending = AppPreferences.getPreferences()
            .getBoolean("filteredTrackListState_isDescending", false)
        val sortModifier = PreferenceValues.getNumber(0, "filteredTrackListState_sortModifier").toInt()
        MediaActions.dispatchAlbumAction(
            context, state.requireGenre(), state.requirePlaybackSource(),
            0, sortMode, isDescending, sortModifier
        )
    }


    private fun onPlayNext() {
        val sortMode = PreferenceValues.getNumber(3, "filteredTrackListState_sortMode").toInt()
        val isDescending = AppPreferences.getPreferences()
            .getBoolean("filteredTrackListState_isDescending", false)
        val sortModifier = PreferenceValues.getNumber(0, "filteredTrackListState_sortModifier").toInt()
        MediaActions.dispatchAlbumAction(
            context, state.requireGenre(), state.requirePlaybackSource(),
            1, sortMode, isDescending, sortModifier
        )
    }

    private fun onEnqueue() {
        val sortMode = PreferenceValues.getNumber(3, "filteredTrackListState_sortMode").toInt()
        val isDescending = AppPreferences.getPreferences()
            .getBoolean("filteredTrackListState_isDescending", false)
        val sortModifier = PreferenceValues.getNumber(0, "filteredTrackListState_sortModifier").toInt()
        MediaActions.dispatchAlbumAction(
            context, state.requireGenre(), state.requirePlaybackSource(),
            2, sortMode, isDescending, sortModifier
        )
    }

    /**
     * Reads the same three keys directly as ints from the preference store, not through
     * PrefsReader, with the same defaults, and dispatches code 6.
     */
    private fun onEnqueueShuffled() {
        val sortMode = AppPreferences.getPreferences()
            .getInt("filteredTrackListState_sortMode", 3)
        val isDescending = AppPreferences.getPreferences()
            .getBoolean("filteredTrackListState_isDescending", false)
        val sortModifier = AppPreferences.getPreferences()
            .getInt("filteredTrackListState_sortModifier", 0)
        MediaActions.dispatchAlbumAction(
            context, state.requireGenre(), state.requirePlaybackSource(),
            6, sortMode, isDescending, sortModifier
        )
    }

    /**
     * Builds a playlist query from the genre, the filter and the stored sort settings, then hands
     * it to showAddToPlaylist.
     */
    private fun onAddToPlaylist() {
        val sortMode = PreferenceValues.getNumber(3, "filteredTrackListState_sortMode").toInt()
        val isDescending = AppPreferences.getPreferences()
            .getBoolean("filteredTrackListState_isDescending", false)
        val sortModifier = PreferenceValues.getNumber(0, "filteredTrackListState_sortModifier").toInt()
        val query = MediaQueries.queryPlaylists(
            state.requireGenre(),
            context,
            state.requirePlaybackSource(),
            sortMode,
            isDescending,
            sortModifier
        )
        PlaybackHelper.showAddToPlaylist(query)
    }

    /**
     * Passes only the genre and filter; no sort settings are read.
     */
    private fun onTagEditor() {
        PlaylistActions.openTagEditor(context, state.requireGenre(), state.requirePlaybackSource())
    }

    /**
     * Ignores the stored sort preferences and always passes mode 3, not descending, modifier 0 and
     * code 5.
     */
    fun onShuffle() {

        MediaActions.dispatchAlbumAction(
            context, state.requireGenre(), state.requirePlaybackSource(),
            5, 3,
            false, 0
        )
    }
    
}
