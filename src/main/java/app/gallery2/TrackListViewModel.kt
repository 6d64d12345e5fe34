/*
 * Presents the track list. The constructor picks a state class from the "filter_type" argument.
 * Once a view is attached, onViewSet registers the menu, grid, context-menu, selection and
 * backstack behaviors. onReset builds a cursor query and an observable track query from the
 * state's sort and filter settings, each only when the state does not already hold one.
 * subscribeToTransition runs the track stream on the IO scheduler, maps each list through
 * TrackMapper into the list, a section indexer and the current track's index, and delivers it on
 * the main thread. bindObservers loads metadata models before calling the base class. Background
 * CurrentTrackEvent posts update the highlighted position.
 */
package app.gallery2


import prirelor.gmmp.R
import android.content.Context
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.viewmodel.BaseAdViewModel
import app.albums2.MergeableNode
import app.albums2.SmartPlaylistFileFilter
import app.backstack.BackstackStore
import app.callbacks.EqualizerCallback
import changelog.ChangeLogUtils
import app.device.DeviceInfo
import app.event.CountEvent
import app.event.CurrentTrackEvent
import app.filter.FilterProvider
import app.functions.TaskHandler
import app.grid.GridRefresher
import app.helpers.GenericFieldMapper
import app.helpers.LiveDataFlows
import app.helpers.ObservableUtils
import app.library.dao.TrackRepository
import logging.LogUtils
import app.media.Track2
import app.menu2.MenuHost
import app.menu4.LocalFileContextMenu
import app.menu4.SelectionActionMode
import app.util.MetadataPreferences as PreferenceUtils
import app.preferences.ViewModeMenuCallback
import app.preferences.ViewModeTables
import query.QueryBuilder
import query.QueryParams
import app.query.TrackColumn
import sections.SectionIndexer
import app.selection.PathLoader
import app.selection.SelectionOwner
import app.query.SortOrders as SortUtils
import app.tracks.TrackListViewModel as FilteredTrackListState
import app.tracks.SmartTrackListViewModel
import app.ui.base.PresenterViewModel
import app.ui.filter.FilterMenuBehavior
import metadata.MetadataMenuHandler as MetadataMenuCallback
import app.sort.SortMenuCallback as SpanMenuCallback
import contextmenu.ContextMenuBehavior
import app.ui.presenter.BaseDataSource
import app.ui.presenter.BehaviorPresenter
import app.ui.presenter.ListPresenter
import app.util5.AppUtils
import app.common.AppUtils as StateModels
import app.util2.DataUtils
import app.widgets.ListItem
import app.widgets.WidgetTextFormats
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider

class TrackListViewModel(
    context: Context,
    args: Bundle
) : ListPresenter<Track2, TrackListState>(context), SelectionOwner, BehaviorPresenter {

    override val state: TrackListState

    val layoutId: Int

    init {
        // A SmartPlaylistFileFilter gets the smart state, any other MergeableNode gets the
        // filtered state, and every other result, null included, gets the plain TrackListState.
        val filter = AppUtils.readFilter(args, "filter_type")
        val node = if (filter is MergeableNode) filter else null
        state = if (node != null) {
            val smartFilter = if (node is SmartPlaylistFileFilter) node else null
            if (smartFilter != null) {
                SmartTrackListViewModel(smartFilter, this)
            } else {
                FilteredTrackListState(node, this)
            }
        } else {
            TrackListState(this)
        }
        // Read again here so every state variant receives the filter, including the plain state
        // that took no node.
        this.state.filter2 = AppUtils.readFilter(args, "filter_type")
        // Keeps the state's default mode when the argument is absent.
        this.state.metadataMode = args.getInt("trackCustomMetadataMode", state.metadataMode)
        layoutId = R.layout.f_list
    }

    /**
     * Builds two items with the same metadata string, the second with the flag set to true,
     * matching the false/true pair prepareLoad builds when no preference is stored.
     */
    override fun createMetadataModels(metadata: String): List<ListItem> {
        val item = ListItem(state.metadataMode)
        item.setFilter(metadata, false)
        val item1 = ListItem(state.metadataMode)
        item1.setFilter(metadata, true)
        return listOf(item, item1)
    }

    override fun getViewModel(): TrackListState = state

    /**
     * Behaviors are registered only when a view is attached. Filter ids 1 and 2 map to audiobook and
     * podcast sources, as in the other lists (the filter menu names them so).
     */
    override fun onViewSet() {
        // The base class runs first, and behaviors are registered only when it leaves a non-null
        // view.
        super.onViewSet()
        val view = this.view
        if (view != null) {
            registerItem(
                MenuHost::class, ViewModeMenuCallback(
                    R.menu.menu_track_list_view_mode, state
                )
            )
            registerItem(
                MenuHost::class, SpanMenuCallback(
                    this.state.getItemLayoutId(), state
                )
            )
            registerItem(
                MenuHost::class, FilterMenuBehavior(
                    this.state,
                    linkedMapOf(
                        1 to DataUtils.loadAudiobookSources().createSnapshot(LinkedHashSet(), null),
                        2 to DataUtils.loadPodcastSources().createSnapshot(LinkedHashSet(), null)
                    )
                )
            )
            val m = StateModels.createTrackListStateModel()
            registerItem(
                MenuHost::class, MetadataMenuCallback(
                    m
                )
            )
            // GridRefresher needs the attached view as well as the state, which is one reason
            // registration waits for a view.
            this.registerItem(
                BaseAdViewModel::class,
                GridRefresher(context, view, this.state)
            )
            // filterMenu runs whenever the library context menu is prepared.
            registerItem(
                ContextMenuBehavior::class, ContextMenuBehavior(
                    context, R.menu.menu_library,
                    onPrepareMenu = ::filterMenu
                )
            )
            registerItem(
                SelectionActionMode::class, LocalFileContextMenu(
                    R.menu.menu_track_list_selection, context, view
                )
            )
            registerItem(
                BaseAdViewModel::class, BackstackStore(
                    this.state
                )
            )
        }
    }

    private fun filterMenu(item: ContextMenuObservableItem, menu: Menu) {
        // When CountEvent reports a count of zero, the queue action is taken out of the menu.
        if (CountEvent.getCount() == 0) {
            menu.removeItem(R.id.queue)
        }
    }

    override fun onReset() {
        // Each stream below is built only when its state field is null, so repeated resets reuse
        // existing streams.
        val db = GMDatabase.getInstance(context.applicationContext)

        val f0: TrackRepository = db.trackDao()
        if (state.dataFlow == null) {
            val sort = state.sortSettings.sortMode.value
            val desc = state.sortSettings.isDescending.value
            LogUtils.log(this, "Refreshing track list. sort: " + sort + " desc: " + desc)

            // The cursor query uses buildSorts ordering (customSort false), is expanded for artist
            // and genre on the ID column, and selects only ID and URI from "tracks".
            val params = buildQuery(false)
            val c = TrackColumn.ID
            val searchModel = QueryBuilder.buildQuery(
                QueryBuilder.expandArtistGenre(params, c),
                "tracks",
                listOf(c, TrackColumn.URI),
                null
            )
            ListPresenter.configureViewModel(this, f0.createTrackCursor(searchModel))
        }
        if (state.itemsFlow == null) {
            // The item stream uses the custom-sort query, unlike the cursor above.
            state.itemsFlow = f0.observeTracks(buildQuery(true)).toObservable()
        }
    }

    override fun onPageChanged(owner: LifecycleOwner) {
        // State is cleared before resubscribing, so the new subscription starts from an empty
        // state.
        clearState()
        subscribeToTransition(owner)
    }

    /**
     * Null when there is no view or the view does not implement PathLoader; TrackListFragment does
     * implement it.
     */
    override fun getDelegate(): PathLoader? = view as? PathLoader

    override fun showMetadata(list: List<ListItem>) {
        // The same list is stored for every view mode, so switching modes shows the same metadata
        // layout.
        for (mode in ViewModeTables.all) {
            state.groups.put(mode, list)
        }
    }

    override fun prepareLoad() {
        // Without a stored metadata-model preference for the active setting, the two now-playing
        // formats for the current metadata mode are used; otherwise the stored string is expanded
        // by createMetadataModels.
        val contains: Boolean = PreferenceUtils.hasPreference("trackListState_metadataModel", active)
        val z1 = state
        val list = if (!contains) {
            listOf(
                WidgetTextFormats.getNowPlayingTextFormat(z1.metadataMode, false),
                WidgetTextFormats.getNowPlayingTextFormat(z1.metadataMode, true)
            )
        } else {
            createMetadataModels(z1.currentMetadataModel.value)
        }
        showMetadata(list)
    }

    override fun subscribeToTransition(owner: LifecycleOwner) {
        super.subscribeToTransition(owner)
        val z = state
        val itemsFlow = z.itemsFlow
        if (itemsFlow != null) {
            // Work runs on the IO scheduler, and distinctUntilChanged skips a list equal to the
            // previous one, so sections are not rebuilt for identical results; mapped results are
            // observed on the main thread.
            val filtered = itemsFlow.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            val disposable =
                ObservableUtils.subscribeObserver(
                    filtered.distinctUntilChanged().map(TrackMapper(z)).observeOn(AndroidSchedulers.mainThread()),
                    TaskHandler(11, z, this)
                )
            // Kept in the state's subscriptions so the subscription can be disposed along with the
            // state.
            z.subscriptions.add(disposable)
        }
    }

    /**
     * Sort order comes from SortUtils.create with mode, modifier and direction. With customSort,
     * applyCustomSort splits it into leading fields (first) and a replacement sort (second), and
     * the mode's section fields are appended, or nothing if there are none. Without it, buildSorts
     * gives the fields. A state that implements FilterProvider shapes the final params itself.
     */
    fun buildQuery(customSort: Boolean): QueryParams {
        val z1 = state
        val sortModifier = (z1.sortSettings.sortModifier.value as Number).toInt()
        val e = z1.sortSettings
        var sorts = SortUtils.create(
            (e.sortMode.value as Number).toInt(),
            sortModifier,
            e.isDescending.value as Boolean
        )
        val list1 = if (customSort) {
            val split = ChangeLogUtils.applyCustomSort(sortModifier, sorts)
            val q = split.first
            sorts = split.second
            val list2 = SortUtils.sortFields(
                (z1.sortSettings.sortMode.value as Number).toInt()
            )
            q + (list2 ?: emptyList())
        } else {
            z1.buildSorts()
        }
        val filterProvider = z1 as? FilterProvider
        return if (filterProvider != null) {
            filterProvider.filter(list1, z1.buildFilter(), sorts, null)
        } else {
            QueryParams(list1, z1.buildFilter(), sorts)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        // The stale-filter check runs before super.onCreate, so clearing happens before the base
        // class starts its work.
        val d = state as? FilterProvider
        if (d != null) {
            val a = d.getFilter()
            if (a != null && a.isStale()) {
                clearState()
            }
        }
        super.onCreate(owner)
    }

    @Subscribe(
        threadMode = ThreadMode.BACKGROUND
    )
    /**
     * Runs on a background thread; when items have not loaded yet the event is ignored.
     */
    fun onEvent(event: CurrentTrackEvent) {
        val items = state.items
        if (items != null) {
            SelectionOwner.ListPositionHelper.notifyIndexOfId(this, items, event.currentTrack, 0)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // The accent key is chosen by metadata mode, "detailsColorAccent" for mode 12 and
        // "mainColorAccent" otherwise, and is passed only when the view implements PathLoader.
        getDelegate()?.also { view ->
            view.loadItems(
                AndroidLifecycleScopeProvider.from(owner.lifecycle),
                if (state.metadataMode == 12) "detailsColorAccent" else "mainColorAccent"
            )
        }
    }

    override fun bindObservers(owner: LifecycleOwner) {
        // Metadata groups are filled before the base observers bind. Reading widgetSettings.value
        // creates the lazy preference, whose observation ends at ON_DESTROY.
        prepareLoad()
        ObservableUtils.subscribeWith(
            LiveDataFlows.observe(
                state.widgetSettings.value,
                AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY)
            ), EqualizerCallback(this, 16)
        )
        super.bindObservers(owner)
    }

    override val layoutResId get() = layoutId

    class ViewModelFactory : PresenterViewModel<TrackListViewModel>()

    /**
     * Turns each emitted track list into a Triple of the list, a SectionIndexer built from
     * per-field counts for the current sort mode, and the index of the sticky current track.
     * Example: with five tracks and the current track's id on the third, the index is 2. With no
     * sticky event, or no matching id, it is -1.
     */
    class TrackMapper(private val state: TrackListState) : Function<Any, Any> {
        @Throws(Exception::class)
        override fun apply(o: Any): Any {
            val list = o as List<Track2>
            val sortMode = (state.sortSettings.sortMode.value as Number).toInt()
            val counts = GenericFieldMapper(list, sortMode).eachCount()
            val d = SectionIndexer(counts)
            val event = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)
            val track2: Track2? = event?.currentTrack
            val i = if (track2 != null) {
                list.indexOfFirst {
                    it.id == track2.id
                }
            } else {
                -1
            }
            return Triple(list, d, i)
        }
    }
}
