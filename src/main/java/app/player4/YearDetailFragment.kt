/*
 * Shows the tracks that match a single year, decade or year-range filter, combined with an
 * optional extra filter, and wires play, enqueue, shuffle and add-to-playlist actions to toolbar
 * buttons and menu items. Construction decodes both filters from the arguments, builds the pager
 * from their merged form and maps button ids to handlers. initialize then registers the screen's
 * behaviours, and it needs a view to do so. Later, onCreate refreshes the pages whenever the
 * stored views change, and onStart reacts to layout-style changes. All play-style actions read the
 * same filtered-track-list sort preferences and differ only in the action code they dispatch.
 */
package app.player4

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.LifecycleOwner
import app.action.InvokeAction
import app.actions.MediaMapper
import app.actions.PlaybackHelper
import app.callbacks.ScheduledAction
import app.container.MenuLifecycleObserver
import app.dispatch.CallbackDispatcher
import app.event.CountEvent
import app.dispatch2.FabShowAction
import app.helpers.LiveDataFlows
import app.helpers.MediaQueries
import app.helpers.ObservableUtils
import app.media.DecadeFilter
import app.media.SingleYearFilter
import app.media.YearFilter
import app.media.YearRangeFilter
import app.media.controls.MediaSessionPresenter as MediaButtonController
import app.media3.MediaActions
import app.menu.MenuUpdater
import app.nav.screens.LibraryViewSelectScreen
import app.menu2.MenuBinding
import app.menu2.MenuHost
import app.albums2.ArrayListQuery
import app.albums2.MergeableNode
import app.albums2.MergeableQuery
import app.ui.base.HostedPresenter
import app.ui.base.PresenterViewModel
import app.util5.AppUtils
import app.lifecycle.scope.LifecycleScopes
import common.PreferenceReader
import app.viewmodel.BaseAdViewModel
import json.FilterConverter
import prirelor.gmmp.R
import selection.SelectionBinding
import settings.AppPreferences
import types.ClassToken
import ui.pager.ItemBinder
import ui.pager.TabPagerPresenter
import viewstate.ViewStateAction
import app.work.ViewStateAction as LayoutStyleAction

open class YearDetailFragment(context: Context, args: Bundle) : HostedPresenter<ScreenState>(context) {
    val state = YearDetailState()

    init {
        // yearType picks the class that the JSON in track_year is decoded into. "YearRange" gives
        // YearRangeFilter and "Decade" gives DecadeFilter; any other value, or a missing one,
        // gives SingleYearFilter.
        val stringId: String? = args.getString("yearType")
        var yearFilterStr: String? = args.getString("track_year")
        val yearFilter = FilterConverter().fromJson(yearFilterStr, when(stringId) {
            "YearRange" -> { ClassToken(YearRangeFilter::class.java) }
            "Decade" -> { ClassToken(DecadeFilter::class.java) }
            else -> { ClassToken(SingleYearFilter::class.java) }
        })
        this.state.yearSource = yearFilter as YearFilter
        this.state.filter = AppUtils.readFilter(args, "filter_type")
        args.getString("transition", "none")
        // The year filter is combined with the filter passed in the arguments
        val mergedFilter: MergeableQuery = ArrayListQuery(state.requireYearSource().filters().filterNotNullTo(ArrayList<app.smartplaylist.ConfigElement>()))
        val outerBundle = Bundle()
        val filterObj = state.requireFilter()
        // Only a MergeableNode filter is folded in. With any other filter type, the pager is built
        // from the year source's filters alone.
        if (filterObj is MergeableNode) {
            mergedFilter.mergeWith(filterObj)
        }
        // The merged query is written under the same "filter_type" key that readFilter used. This
        // fresh bundle, not args, is what initPager receives, so the restored entries see the
        // combined filter.
        AppUtils.writeFilter(outerBundle, mergedFilter, "filter_type")
        state.initPager(outerBundle)
        state.trackList.tabMode = 0
        // Ids and handlers are listed in matching order, five of each, so index i of one lines up
        // with index i of the other: 58 with onPlay, and 22 with onAddToPlaylist.
        val viewIds = listOf(58, 59, 60, 61, 22)
        val actions = listOf(::onPlay, ::onPlayNext, ::onEnqueue, ::onShuffle, ::onAddToPlaylist)
        val invokeActions = ArrayList<InvokeAction>(actions.size)
        for (i in actions) {
            invokeActions.add(InvokeAction(i))
        }
        val optionsList = MediaMapper.buildIdMap(invokeActions, viewIds)
        // The map becomes the button definitions of the state's MediaButtonState, which
        // YearDetailState also exposes through getConfig.
        this.state.viewPager.definitions = optionsList as Map<Int, app.media.controls.MediaButtonDefinition>
    }

    /**
     * The sort mode, direction and modifier come from the filtered-track-list preferences, so
     * tracks are queued in the order that list uses; action code 0 is dispatched.
     */
    fun onPlay() {
        val sortMode = PreferenceReader.read(3, "filteredTrackListState_sortMode")
        val isDescending = AppPreferences.sharedPreferences().getBoolean("filteredTrackListState_isDescending", false)
        val modifier = PreferenceReader.read(0, "filteredTrackListState_sortModifier")
        MediaActions.dispatchSongAction(context, this.state.requireYearSource(), this.state.requireFilter(), 0, sortMode.toInt(), isDescending, modifier.toInt())
    }

    /**
     * Same sort settings as onPlay, with action code 1.
     */
    fun onPlayNext() {
        val sortMode = PreferenceReader.read(3, "filteredTrackListState_sortMode")
        val isDescending = AppPreferences.sharedPreferences().getBoolean("filteredTrackListState_isDescending", false)
        val modifier = PreferenceReader.read(0, "filteredTrackListState_sortModifier")
        MediaActions.dispatchSongAction(context, this.state.requireYearSource(), this.state.requireFilter(), 1, sortMode.toInt(), isDescending, modifier.toInt())
    }

    /**
     * Same sort settings as onPlay, with action code 2.
     */
    fun onEnqueue() {
        val intPref = PreferenceReader.read(3, "filteredTrackListState_sortMode")
        val boolPref = AppPreferences.sharedPreferences().getBoolean("filteredTrackListState_isDescending", false)
        val modifierIntPref = PreferenceReader.read(0, "filteredTrackListState_sortModifier")
        MediaActions.dispatchSongAction(context, this.state.requireYearSource(), this.state.requireFilter(), 2, intPref.toInt(), boolPref, modifierIntPref.toInt())
    }

    /**
     * Unlike the other handlers, this one does not dispatch a song action. It queries the matching
     * items with the stored sort settings and passes that result to the add-to-playlist flow.
     */
    fun onAddToPlaylist() {
        val intPref = PreferenceReader.read(3, "filteredTrackListState_sortMode")
        val boolPref = AppPreferences.sharedPreferences().getBoolean("filteredTrackListState_isDescending", false)
        val modifierIntPref = PreferenceReader.read(0, "filteredTrackListState_sortModifier")
        PlaybackHelper.showAddToPlaylist(MediaQueries.queryItems(this.state.requireYearSource(), context, this.state.requireFilter(), intPref.toInt(), boolPref, modifierIntPref.toInt()))
    }

    /**
     * findItem returns null for ids missing from the menu, so every item is guarded.
     * Outside select mode, these items are hidden in grid layout.
     */
    open fun filterMenu(menu: Menu) {
        // When CountEvent reports a count of 0, the shuffled-enqueue entry is hidden regardless of
        // mode or layout.
        if (CountEvent.getCount() == 0) {
            val itemTmp = menu.findItem(R.id.action_enqueue_shuffled)
            if (itemTmp != null) {
                itemTmp.isVisible = false
            }
        }
        // In select mode, grid layout forces these items onto the action bar, and list layout
        // leaves them as declared; action_play_next is not among the forced items.
        if (!isNotInSelectMode()) {
            if (isGridLayout()) {
                val localItem1 = menu.findItem(R.id.action_play)
                if (localItem1 != null) {
                    localItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }
                val localItem2 = menu.findItem(R.id.action_enqueue)
                if (localItem2 != null) {
                    localItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }
                val localItem3 = menu.findItem(R.id.action_shuffle)
                if (localItem3 != null) {
                    localItem3.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }
                val localItem4 = menu.findItem(R.id.action_add_to_playlist)
                if (localItem4 != null) {
                    localItem4.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }
                val localItem5 = menu.findItem(R.id.action_sort)
                if (localItem5 != null) {
                    localItem5.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }
            }
        }
        else {
            // Visibility is recomputed on every call, so switching back to list layout shows these
            // items again.
            val localItem1 = menu.findItem(R.id.action_play)
            if (localItem1 != null) {
                localItem1.setVisible(!isGridLayout())
            }
            val localItem2 = menu.findItem(R.id.action_play_next)
            if (localItem2 != null) {
                localItem2.setVisible(!isGridLayout())
            }
            val localItem3 = menu.findItem(R.id.action_enqueue)
            if (localItem3 != null) {
                localItem3.setVisible(!isGridLayout())
            }
            val localItem4 = menu.findItem(R.id.action_shuffle)
            if (localItem4 != null) {
                localItem4.setVisible(!isGridLayout())
            }
            val localItem6 = menu.findItem(R.id.action_add_to_playlist)
            if (localItem6 != null) {
                localItem6.setVisible(!isGridLayout())
            }
        }
    }

    /**
     * After the base class pauses its observers, the view is rebound to the year filter with the
     * current select-mode flag. The tabs are hidden with View.GONE (8) when the pager has exactly
     * one entry.
     */
    final override fun pauseObservers() {
        super.pauseObservers()
        val localRegisteredView: ScreenState? = view
        val yearSource = this.state.requireYearSource()
        if (localRegisteredView != null) {
            localRegisteredView.bindYearFilter(yearSource, isNotInSelectMode())
            if (this.state.trackList.viewPagerEntries.size == 1) {
                localRegisteredView.tabsView()?.setVisibility(8)
            }
        }
    }

    open fun isNotInSelectMode(): Boolean {
        // The base class's active flag marks select mode, so this returns true whenever active is
        // false.
        return !active
    }

    fun isGridLayout(): Boolean {
        // A stored layout style of 2 is grid; every other value counts as list.
        return (state.layoutStyle.value as Number).toInt() == 2
    }

    /**
     * Unlike the other handlers, this one ignores the stored sort preferences and always passes
     * sort mode 3, ascending and modifier 0, with action code 5.
     */
    fun onShuffle() {
        MediaActions.dispatchSongAction(context, this.state.requireYearSource(), this.state.requireFilter(), 5, 3, false, 0)
    }

    final override fun onCreate(owner: LifecycleOwner) {
        // The screen's behaviours (menu, pager, buttons) observe its lifecycle.
        super.onCreate(owner)
        // On every change to the stored views, the pages are rebuilt and the tab strip is toggled:
        // gone (8) for a single entry, visible (0) otherwise. first() throws if no
        // TabPagerPresenter is registered, and initialize registers one only when a view exists.
        this.state.observeEntries(owner) {
            val handlers = getHandlers(BaseAdViewModel::class)
            if (handlers != null) {
                val pagerPresenter = handlers.first { it::class == TabPagerPresenter::class } as TabPagerPresenter
                pagerPresenter.populatePages(true)
            }
            val screenState = view
            if (this.state.trackList.viewPagerEntries.size == 1) {
                if (screenState != null)
                    screenState.tabsView()?.setVisibility(8)
            } else if (screenState != null)
                screenState.tabsView()?.setVisibility(0)
        }
    }

    final override fun onStart(owner: LifecycleOwner) {
        val lifecycleScope = LifecycleScopes.scopeOf(owner.lifecycle)
        // A changed layout style (not the current one) reloads the page, as on the composer page.
        val gridSpanFlow = LiveDataFlows.observe(state.layoutStyle.asObservable().skip(1), lifecycleScope)
        // Each new layout style after the first is forwarded to a CallbackDispatcher built with
        // code 16.
        ObservableUtils.subscribeWith(gridSpanFlow, CallbackDispatcher(this, 16))
    }

    /**
     * This is evaluated on each read, so it follows the current layout style: the grid variant for
     * style 2 and the plain layout otherwise.
     */
    override val layoutResId: Int
        get() = if (isGridLayout())
            R.layout.fragment_menu5_grid
                else
            R.layout.fragment_menu5

    final override fun initialize() {
        super.initialize()
        // Without a view, nothing below is registered, so no menu, pager or button behaviour
        // exists for this instance.
        val localView = view ?: return
        registerItem(BaseAdViewModel::class, TabPagerPresenter(localView, state))
        registerItem(BaseAdViewModel::class, MenuUpdater(this, localView, false))
        registerItem(BaseAdViewModel::class, ItemBinder(localView, this, localView, state))
        registerItem(MenuLifecycleObserver::class, MenuLifecycleObserver(this, localView, state))
        registerItem(BaseAdViewModel::class, FabShowAction(localView, ScheduledAction(this, 5), null))
        registerItem(MenuHost::class, ViewStateAction(LibraryViewSelectScreen("viewSelectState_yearNorroLix")))
        val playItem = Pair(R.id.action_play, ::onPlay)
        val playNextItem = Pair(R.id.action_play_next, ::onPlayNext)
        val enqueueItem = Pair(R.id.action_enqueue, ::onEnqueue)
        // This entry is menu-only and has no button id in the constructor's map. It reads the sort
        // preferences directly through getInt, with 3, false and 0 as defaults, and dispatches
        // action code 6.
        val enqueueShuffledItem = Pair(R.id.action_enqueue_shuffled) {
            val playlistSortMode = AppPreferences.sharedPreferences().getInt("filteredTrackListState_sortMode", 3)
            val isDescending = AppPreferences.sharedPreferences().getBoolean("filteredTrackListState_isDescending", false)
            val modifier = AppPreferences.sharedPreferences().getInt("filteredTrackListState_sortModifier", 0)
            MediaActions.dispatchSongAction(context, state.requireYearSource(), state.requireFilter(), 6, playlistSortMode, isDescending, modifier)
        }
        val shuffleItem = Pair(R.id.action_shuffle, ::onShuffle)
        val addToPlaylistItem = Pair(R.id.action_add_to_playlist, ::onAddToPlaylist)
        val menuMap = mapOf(playItem, playNextItem, enqueueItem, enqueueShuffledItem, shuffleItem, addToPlaylistItem)
        // The menu binding routes each item id in menuMap to its handler and calls filterMenu with
        // the menu, so the visibility rules above apply there.
        registerItem(MenuHost::class, MenuBinding(R.menu.menu_year_details, menuMap) { this.filterMenu(it) })
        registerItem(MenuHost::class, SelectionBinding(this.state))
        registerItem(MenuHost::class, LayoutStyleAction(state))
        // Whether the button controller is registered is decided once, here, from the layout style
        // at initialize time.
        if (isGridLayout()) {
            registerItem(BaseAdViewModel::class, MediaButtonController(localView, state))
        }
    }

    class PlayerViewModelKey : PresenterViewModel<YearDetailFragment>()
}
