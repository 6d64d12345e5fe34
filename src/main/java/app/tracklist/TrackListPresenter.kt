/*
 * Loads the tracks of a smart playlist read from a file and feeds them, grouped into sections, to
 * the track grid. bindObservers loads the SmartPlaylist into the shared TrackListState, reloadData
 * turns its order and columns into a database query stored as tracksFlow, and bindLifecycle
 * subscribes to that flow or shows items that are already loaded. subscribeObservers drives that
 * sequence and clears items when the playlist is stale, so the query is rebuilt. Subscriptions go
 * into viewModel.lock, which unbindObservers clears, and the sticky current-track event marks the
 * playing track's position.
 */
package app.tracklist

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.io.File
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.playlist.MultiActionFunction
import app.albums2.SmartPlaylistFileFilter
import app.common.AppUtils as TrackListDefaults
import app.event.CurrentTrackEvent
import app.helpers.GenericFieldMapper
import app.helpers.LiveDataFlows
import app.helpers.ObservableUtils
import app.media3.MediaActions.Companion as PreferenceKeys
import app.list.BaseEventPresenter
import app.media.Playable
import app.media.Track2
import app.menu2.MenuHost
import app.menu4.LocalFileContextMenu
import app.menu4.SelectionActionMode
import metadata.MetadataMenuHandler as SortMenuCallback
import app.viewmodel.BaseAdViewModel
import app.backstack.BackstackStore
import app.dispatch2.ActionDispatcher
import app.dispatch4.StateDispatcher
import app.grid.GridRefresher
import misc.AppCallbacks
import settings.AppPreferences
import app.preferences.ViewModeMenuCallback
import app.preferences.ViewModeTables
import app.query.AlbumColumn
import app.query.ArtistColumn
import app.query.ArtistSearchColumn
import app.query.ComposerColumn
import app.query.GenreColumn
import app.query.NamedField
import app.query.RandomAggregateField
import app.query.TrackColumn
import app.selection.PathLoader
import app.selection.SelectionOwner
import sections.SectionIndexer
import app.smartplaylist.SmartPlaylist
import app.query.SortOrders as SortFields
import app.ui.base.PresenterViewModel
import app.util5.AppUtils
import app.widgets.ListItem
import app.widgets.WidgetTextFormats
import contextmenu.ContextMenuBehavior as MenuCallback
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider

class TrackListPresenter(context: Context, bundle: Bundle) : BaseEventPresenter<Track2, TrackListState>(context), SelectionOwner {

    override val viewModel: TrackListState = TrackListState(this)
    private val layoutId = R.layout.base_recyclerview

    init {
        // filterPreference must be a SmartPlaylistFileFilter by the time bindObservers runs,
        // because that method casts it without a check.
        viewModel.filterPreference = AppUtils.readFilter(bundle, "filter_type")
    }

    override fun bindLifecycle(owner: LifecycleOwner) {
        val items = viewModel.items
        // A null or empty items list means nothing is loaded yet, so the query flow is subscribed;
        // otherwise the cached list is shown directly.
        if (items.isNullOrEmpty()) {

            val tracksFlow = viewModel.tracksFlow
            tracksFlow?.let {
                // The query runs on the io scheduler, identical consecutive lists are dropped, and
                // TrackListMapper builds the sections and the current-track index off the main
                // thread.
                val mapped = it.subscribeOn(Schedulers.io()).distinctUntilChanged()
                    .map(TrackListMapper)
                // Delay the first emission so that the screen transition can finish
                val timed = if(AppPreferences.get().getBoolean("uiSettings_transitionAnimations", true)) {
                    mapped.delay(275L, TimeUnit.MILLISECONDS)
                } else {
                    mapped
                }
                val observable = timed
                    .observeOn(AndroidSchedulers.mainThread())
                val dispatcher = StateDispatcher(5, viewModel, this)
                val disposable = ObservableUtils.subscribeCached(observable, dispatcher)
                viewModel.lock.add(disposable)
            }
        }
        else {
            val buckets = viewModel.items
            val current = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)
            val currentTrack = current?.currentTrack
            // Cached items reach the view here, and the current track is marked only when one exists.
            if (buckets != null) {
                val view = this.view
                if (view != null) {
                    view.setItems(buckets.toList())
                    view.setSectionIndexer(viewModel.headers)
                    if (currentTrack != null) showTracks(buckets, currentTrack)
                    return
                }
            }
        }
    }

    override fun bindObservers(owner: LifecycleOwner) {
        buildMetadataGroups()
        // Throws ClassCastException if filterPreference is not a SmartPlaylistFileFilter; its uri
        // is read as a file path.
        val path = (viewModel.filterPreference as SmartPlaylistFileFilter).uri
        // The loaded playlist becomes viewModel.filter, which reloadData and subscribeObservers
        // dereference with !!, so both depend on this step having run first.
        viewModel.filter = SmartPlaylist().also {
            File(path).let { fileProvider ->
                it.load(fileProvider)
                it
            }
        }
        val dispatcher = ActionDispatcher(this, 9)
        // Preference changes from lazyRxPrefs are dispatched through ActionDispatcher until the
        // owner reaches ON_DESTROY.
        ObservableUtils.subscribeWith(
            LiveDataFlows.bindTo(
                viewModel.lazyRxPrefs.value,
                AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY)
            ),
            dispatcher
        )
        super.bindObservers(owner)
    }

    override val layoutResId: Int get() {
        return layoutId
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // The fragment implements PathLoader, so the delegate is normally the view; with no view,
        // or a view that is not a PathLoader, the load is skipped.
        getDelegate()?.loadItems(AndroidLifecycleScopeProvider.from(owner.lifecycle), "mainColorAccent")
    }

    override fun unbindObservers(owner: LifecycleOwner) {
        viewModel.lock.clear()
    }

    override fun reloadData() {
        // Loaded items skip the rebuild; subscribeObservers sets items to null first when the
        // playlist is stale, so that this method runs.
        if (viewModel.items != null) {
            return
        }

        val res = context

        val database = GMDatabase.getInstance(res.applicationContext)

        val trackRepository = database.getLyricsDao()

        // The order is shifted down by one: order 0 gives -1 and a random field, while order 1
        // gives 0 and AppUtils.smartPlaylistField(0), whose null result would throw at the !!.
        val sortMode = viewModel.filter!!.order - 1

        val namedField: NamedField = when (sortMode) {
            -1 -> RandomAggregateField()
            else -> AppUtils.smartPlaylistField(sortMode)!!
        }

        // Maps the chosen field to the integer code that SortFields.sortFields takes; for example,
        // TrackColumn.YEAR gives 2, and any field not listed, including the random one, gives 9.
        val sortField = when (namedField) {
            ArtistSearchColumn.ARTIST -> 1
            AlbumColumn.ALBUM -> 0
            TrackColumn.YEAR -> 2
            TrackColumn.NAME -> 3
            TrackColumn.NUMBER -> 4
            TrackColumn.URI -> 5
            TrackColumn.DURATION -> 6
            GenreColumn.GENRE -> 7
            ArtistColumn.ARTIST -> 29
            ComposerColumn.COMPOSER -> 27
            TrackColumn.PLAYCOUNT -> 23
            TrackColumn.SKIPCOUNT -> 26
            TrackColumn.RATING -> 22
            TrackColumn.DATE_ADDED -> 12
            TrackColumn.DISC_NO -> 24
            TrackColumn.LAST_PLAYED -> 25
            else -> 9
        }

        val list = viewModel.flatten()
        val defaultSort = listOf(AlbumColumn.ART, AlbumColumn.ALBUM)
        val filterBy = SortFields.sortFields(sortField)
        // The column order is ART, ALBUM, then the sort fields, then the state's flattened
        // columns. distinct keeps each column's first occurrence, so a sort field equal to ALBUM
        // stays in second place. With no sort fields, only ART, ALBUM and the flattened list
        // remain.
        val playlistColumns = defaultSort.plus(if (filterBy != null) filterBy.plus(list) else list).distinct()
        val smartPlaylist = viewModel.filter!!
        val generatedQuery = smartPlaylist.buildQuery(playlistColumns)
        val observable = trackRepository.observeTracks(generatedQuery)
        // Only stored here; bindLifecycle subscribes to it.
        viewModel.tracksFlow = observable
    }

    fun buildMetadataGroups() {
        // When no metadata model is stored for the current orientation, the two default text
        // formats are used. Otherwise both rows take their text from the stored model, and the
        // second flag tells the two rows apart.
        val items = if (!PreferenceKeys.hasPreference("trackListState_metadataModel", isLandscape())) {
            val trackInfoGroup = WidgetTextFormats.getNowPlayingTextFormat(8, false)
            val albumInfoGroup = WidgetTextFormats.getNowPlayingTextFormat(8, true)
            listOf(trackInfoGroup, albumInfoGroup)
        } else {
            val trackRow = ListItem(12).also {
                it.setText(viewModel.currentMetadataModel.value, false)
            }
            val albumRow = ListItem(12).also {
                it.setText(viewModel.currentMetadataModel.value, true)
            }
            listOf(trackRow, albumRow)
        }
        fillTrackLists(items)
    }

    fun fillTrackLists(trackInfo: List<ListItem?>) {
        // Every view mode in LAYOUT_MODES_A gets the same list of rows.
        ViewModeTables.LAYOUT_MODES_A.forEach { viewMode ->
            viewModel.sectionItems.put(viewMode, trackInfo)
        }
    }

    /**
     * Runs on a background thread for each current-track event and does nothing until items are
     * loaded.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: CurrentTrackEvent) {
        viewModel.items?.let {
            showTracks(it, event.currentTrack)
        }
    }

    fun showTracks(list: List<Track2>, currentTrack: Playable?) {
        SelectionOwner.ListPositionHelper.notifyIndexOfId(this, list, currentTrack, 0)
    }

    override fun subscribeObservers(owner: LifecycleOwner) {
        val filter = viewModel.filter!!
        // A stale playlist discards the loaded items, so reloadData rebuilds the query and
        // bindLifecycle below subscribes to the new flow instead of showing the old items.
        val needsReload = filter.isStale()

        if (needsReload) {
            viewModel.items = null
            reloadData()
        }

        // Must come after reloadData, because it reads the tracksFlow and items that the reload
        // sets.
        bindLifecycle(owner)

        val metadataModel = viewModel.currentMetadataModel
        ObservableUtils.subscribeWith(
            AppCallbacks.observeChanges(owner, metadataModel),
            MultiActionFunction(
                1,
                this,
                owner
            )
        )
    }

    override fun initialize() {
        super.initialize()
        // Nothing is registered while no view is attached; GridRefresher and LocalFileContextMenu
        // take the view itself.
        view?.let { view ->
            registerItem(
                MenuHost::class,
                ViewModeMenuCallback(R.menu.menu_track_list_view_mode, viewModel)
            )
            registerItem(
                MenuHost::class,
                SortMenuCallback(TrackListDefaults.createTrackListStateModel())
            )
            registerItem(
                BaseAdViewModel::class,
                GridRefresher(context, view, viewModel)
            )
            registerItem(
                MenuCallback::class,
                MenuCallback(context, R.menu.menu_track_list)
            )
            registerItem(
                SelectionActionMode::class,
                LocalFileContextMenu(
                    R.menu.menu_common_selection, context, view
                )
            )
            registerItem(
                BaseAdViewModel::class,
                BackstackStore(viewModel)
            )
        }
    }

    override fun getDelegate(): PathLoader? {
            return view as? PathLoader
        }

    /**
     * The fragment stores the presenter in this ViewModel and reuses it instead of building a new
     * one.
     */
    class Factory : PresenterViewModel<TrackListPresenter>()

    object TrackListMapper :
        Function<List<Track2>, Triple<List<Track2>, SectionIndexer, Int>> {
        /**
         * Section counts are built with sortOrder 9. The position is the index of the first track
         * whose id equals the sticky current track's id, or -1 when there is no sticky event or no
         * match; for ids [4, 7, 9] and current id 7 the result is 1.
         */
        override fun apply(data: List<Track2>): Triple<List<Track2>, SectionIndexer, Int> {
            val list = data
            val sectionMap = GenericFieldMapper().apply {
                items = list
                sortOrder = 9
            }.eachCount()
            val sections = SectionIndexer(sectionMap)
            val currentTrackEvent =
                EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)
            val currentTrack = currentTrackEvent?.currentTrack
            val currentTrackPos: Int
            currentTrackPos = if (currentTrack == null) -1 else {
                list.indexOfFirst { track -> track.id == currentTrack.id }
            }
            return Triple(data, sections, currentTrackPos)
        }
    }

}
