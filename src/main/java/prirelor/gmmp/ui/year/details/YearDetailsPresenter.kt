/*
 * Drives a details screen for a single year, decade or year range. The constructor decodes the
 * chosen item from JSON in the arguments. It stores the item in a shared YearDetailsState, along
 * with a filter narrowed to that item. The same state object goes to the view pager, toolbar, FAB
 * and fragment container behaviors registered when the view attaches, and observing it refreshes
 * the pager on each change. The menu entries and the FAB are small function objects that read the
 * current item and filter from that state and call ArtistHelpers.playTracks, differing in the mode
 * argument and in whether the stored sort settings are used.
 */
package prirelor.gmmp.ui.year.details

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.lifecycle.LifecycleOwner
import behaviors.ViewSelectBehavior
import com.google.gson.Gson
import events.EventDispatcher
import filters.CompositeFilter
import filters.YearFilter
import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BaseContainerPresenter
import prirelor.gmmp.ui.shared.behavior.container.FragmentContainerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.fab.FabBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar.ToolbarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.viewpager.ViewPagerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.viewpager.ViewPagerWithFabBehavior
import a9.ArtistHelpers
import pd.MenuBehavior
import menus.MenuBehaviorConfig
import model.Decade
import model.SingleYear
import model.YearRange
import playback.ShuffleChangeEvent
import app.actions.PlaybackHelper
import prefs.SettingsStore
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import views.BehaviorHost
import views.YearDetailsState
import viewstate.ViewSelectStateKey

/**
 * The arguments bundle is read only in init, to decode the item and to read and rebuild its
 * filter.
 */
open class YearDetailsPresenter(context: Context, arguments: Bundle) : BaseContainerPresenter<BehaviorHost>(context) {

    override val layoutRes: Int get() = R.layout.frag_year_details

    /**
     * One state object is shared by reference with the behaviors below and with every nested
     * function object, so all of them see the same item, filter and pager.
     */
    val filterState = YearDetailsState()

    init {
        val itemTypeRaw = arguments.getString("yearType")
        val itemJson = arguments.getString("track_year")

        // "YearRange" and "Decade" select those classes. Any other value, including a missing key,
        // falls through to SingleYear, so the JSON must match the type named.
        val item = when(itemTypeRaw) {
            "YearRange" -> Gson().fromJson(itemJson, YearRange::class.java)
            "Decade" -> Gson().fromJson(itemJson, Decade::class.java)
            else -> Gson().fromJson(itemJson, SingleYear::class.java)
        }

        with(filterState) {
            this.item = item

            // The incoming filter type is set on the state before currentFilter() is read below.
            this.filterType = ArtistHelpers.readFilterType(arguments, "filter_type")

            val transition = arguments.getString("transition", "none")
            val newState = Bundle()

            // Narrow the current filter to the selected year, or filter by the year alone
            val newFilter = (this.currentFilter() as? CompositeFilter)?.combine(YearFilter(this.currentItem()))
                    ?: YearFilter(this.currentItem())

            // A composite current filter becomes combine(YearFilter(item)). A non-composite or
            // null filter is replaced by YearFilter(item) alone. The result is written to a fresh
            // bundle under the same "filter_type" key the incoming filter was read from, and that
            // bundle is then handed to save().
            ArtistHelpers.putFilter(newState, newFilter, "filter_type")

            save(newState)
            // Every newly built presenter opens its pager on the first page.
            pager.position = 0
        }
    }

    override fun onAttach(lifecycleOwner: LifecycleOwner) {
        // The observation is tied to lifecycleOwner, and each state change runs
        // RefreshViewPagerEntriesFunction against this presenter.
        filterState.observe(lifecycleOwner, RefreshViewPagerEntriesFunction(this))
    }

    override fun pauseBehaviors() {
        super.pauseBehaviors()

        // View and debug flag are read once into locals, so the null check and the calls below see
        // the same values.
        val view = view
        val debug = debugEnabled
        val item = filterState.currentItem()

        view?.also {
            it.updateItem(item, !debug)

            // A pager with exactly one item hides the bottom bar. This path never sets it back to
            // VISIBLE; only RefreshViewPagerEntriesFunction does that.
            if(filterState.pager.items.size == 1) {
                it.bottomBar.visibility = View.GONE
            }
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()

        // With no view attached, nothing is registered. Every behavior that takes filterState gets
        // the same instance held by this presenter.
        view?.also { host ->
            addBehavior(LifecycleBehavior::class, ViewPagerBehavior(host, filterState))
            addBehavior(LifecycleBehavior::class, ToolbarBehavior(this, host, allowPlaylistEditing = false))
            addBehavior(LifecycleBehavior::class, ViewPagerWithFabBehavior(host, this, host, filterState))
            addBehavior(FragmentContainerBehavior::class, FragmentContainerBehavior(this, host, filterState))
            // The FAB passes the same fixed arguments as ShuffleFunction, so it ignores the stored
            // track-list sort settings.
            addBehavior(LifecycleBehavior::class, FabBehavior(host, {
                ArtistHelpers.playTracks(context, filterState.currentItem(), filterState.currentFilter(), 5, 3, false, 0)
            }, null))
            // The view-select state is kept under its own key, separate from the filtered track
            // list settings read by the menu functions.
            addBehavior(MenuBehavior::class, ViewSelectBehavior(ViewSelectStateKey("viewSelectState_yearNorroLix")))
            // Each menu id maps to a function object holding this presenter. FilterMenuFunction is
            // passed as the function that receives the Menu, so it can adjust item visibility.
            addBehavior(MenuBehavior::class, MenuBehaviorConfig(R.menu.menu_gm_year_details,
                    mapOf(
                            R.id.menuPlay to PlayFunction(this),
                            R.id.menuPlayNext to PlayNextFunction(this),
                            R.id.menuEnqueue to EnqueueFunction(this),
                            R.id.menuEnqueueShuffled to EnqueueShuffledFunction(this),
                            R.id.menuShuffle to ShuffleFunction(this),
                            R.id.menuAddToPlaylist to AddToPlaylistFunction(this)),
                    FilterMenuFunction(this)
            ))
        }
    }

    /**
     * Factory type for this presenter
     */
    class PresenterFactory: PresenterFactoryBase<YearDetailsPresenter>()

    class RefreshViewPagerEntriesFunction(private val presenter: YearDetailsPresenter) : (() -> Unit) {
        override fun invoke(): Unit = presenter.run {
            // The lookup matches the exact class ViewPagerBehavior, so an instance of a subclass
            // would not be picked. The match is refreshed with forceEntryRefresh set.
            getBehaviors(LifecycleBehavior::class)
                ?.first { it::class == ViewPagerBehavior::class }
                ?.let { (it as ViewPagerBehavior).refreshPages(forceEntryRefresh = true) }

            // For example, one pager item gives GONE, while zero or three items give VISIBLE,
            // since only a size of exactly 1 counts as empty.
            val empty = filterState.pager.items.size == 1

            view?.also {
                it.bottomBar.visibility = if (empty) View.GONE else View.VISIBLE
            }

        }
    }

    class PlayFunction(private val presenter: YearDetailsPresenter) : (() -> Unit) {
        override fun invoke(): Unit = presenter.run {
            // Sort field, direction and modifier come from the filtered track list's stored
            // settings, defaulting to 3, false and 0. PlayFunction passes mode 0 along with them.
            val tlSortField = SettingsStore.settings.getInt("filteredTrackListState_sortMode", 3)
            val tlIsDescending = SettingsStore.settings.getBoolean("filteredTrackListState_isDescending", false)
            val tlSortModifier = SettingsStore.settings.getInt("filteredTrackListState_sortModifier", 0)
            ArtistHelpers.playTracks(context, filterState.currentItem(), filterState.currentFilter(), 0, tlSortField, tlIsDescending, tlSortModifier)
        }
    }

    /**
     * Play Next option was selected in the Menu
     */
    class PlayNextFunction(private val presenter: YearDetailsPresenter) : (() -> Unit) {
        /**
         * Identical to PlayFunction except that mode 1 is passed.
         */
        override fun invoke(): Unit = presenter.run {
            val tlSortField = SettingsStore.settings.getInt("filteredTrackListState_sortMode", 3)
            val tlIsDescending = SettingsStore.settings.getBoolean("filteredTrackListState_isDescending", false)
            val tlSortModifier = SettingsStore.settings.getInt("filteredTrackListState_sortModifier", 0)
            ArtistHelpers.playTracks(context, filterState.currentItem(), filterState.currentFilter(), 1, tlSortField, tlIsDescending, tlSortModifier)
        }
    }

    /**
     * Enqueue option was selected in the Menu
     */
    class EnqueueFunction(private val presenter: YearDetailsPresenter) : (() -> Unit) {
        /**
         * Identical to PlayFunction except that mode 2 is passed.
         */
        override fun invoke(): Unit = presenter.run {
            val tlSortField = SettingsStore.settings.getInt("filteredTrackListState_sortMode", 3)
            val tlIsDescending = SettingsStore.settings.getBoolean("filteredTrackListState_isDescending", false)
            val tlSortModifier = SettingsStore.settings.getInt("filteredTrackListState_sortModifier", 0)
            ArtistHelpers.playTracks(context, filterState.currentItem(), filterState.currentFilter(), 2, tlSortField, tlIsDescending, tlSortModifier)
        }
    }

    /**
     * Enqueue Shuffled option was selected in the Menu
     */
    class EnqueueShuffledFunction(private val presenter: YearDetailsPresenter) : (() -> Unit) {
        /**
         * Identical to PlayFunction except that mode 6 is passed.
         */
        override fun invoke(): Unit = presenter.run {
            val tlSortField = SettingsStore.settings.getInt("filteredTrackListState_sortMode", 3)
            val tlIsDescending = SettingsStore.settings.getBoolean("filteredTrackListState_isDescending", false)
            val tlSortModifier = SettingsStore.settings.getInt("filteredTrackListState_sortModifier", 0)
            ArtistHelpers.playTracks(context, filterState.currentItem(), filterState.currentFilter(), 6,tlSortField, tlIsDescending, tlSortModifier)
        }
    }

    /**
     * Shuffle option was selected in the Menu
     */
    class ShuffleFunction(private val presenter: YearDetailsPresenter) : (() -> Unit) {
        /**
         * Unlike the other menu functions, this one reads no stored settings and passes the same
         * fixed arguments as the FAB.
         */
        override fun invoke(): Unit = presenter.run {
            ArtistHelpers.playTracks(context, filterState.currentItem(), filterState.currentFilter(), 5, 3, false, 0)
        }
    }

    /**
     * Add to Playlist option was selected in the Menu
     */
    class AddToPlaylistFunction(private val presenter: YearDetailsPresenter) : (() -> Unit) {
        /**
         * Items are queried with the current item and filter and the stored sort settings, using
         * the same defaults as PlayFunction. The resulting list is given to
         * PlaybackHelper.showAddToPlaylist.
         */
        override fun invoke(): Unit = presenter.run {
            val tlSortField = SettingsStore.settings.getInt("filteredTrackListState_sortMode", 3)
            val tlIsDescending = SettingsStore.settings.getBoolean("filteredTrackListState_isDescending", false)
            val tlSortModifier = SettingsStore.settings.getInt("filteredTrackListState_sortModifier", 0)
            PlaybackHelper.showAddToPlaylist(app.helpers.MediaQueries.queryItems(filterState.currentItem(), context, filterState.currentFilter(), tlSortField, tlIsDescending, tlSortModifier))
        }
    }

    /**
     * The toolbar filter menu should be updated here
     */
    class FilterMenuFunction(private val presenter: YearDetailsPresenter) : ((Menu) -> Unit) {
        override fun invoke(menu: Menu): Unit = presenter.run {
            // Only mode 0 hides Enqueue Shuffled; any other mode leaves its visibility unchanged.
            // If the menu has no such item, the safe call skips it.
            if (ShuffleChangeEvent.getMode() == 0) {
                menu.findItem(R.id.menuEnqueueShuffled)?.isVisible = false
            }
        }
    }

}
