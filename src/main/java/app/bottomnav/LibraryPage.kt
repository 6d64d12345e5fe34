/*
 * Shows the library's configured views as bottom-navigation items, each labelled with an entry
 * count. The list of views is a JSON string held in a preference. bindLifecycle pushes that string
 * into pendingKeys, where PlaylistItemMapper splits it into single views and ItemCountLoader runs
 * a blocking database or file count for each one, storing the result under the view's hashCode in
 * the view model's shared count map. A second chain reads pairs of JSON and counts from
 * columnCounts, gives each view its navigation screen by type id, and hands the labelled items
 * from ViewItemMapper to the view on the main thread. When the track count changes, every view is
 * recounted ten seconds later.
 */
package app.bottomnav

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import app.viewmodel.BaseAdViewModel
import app.util5.writeFilterType
import app.backstack.BackstackStore
import app.dispatch2.ActionDispatcher
import app.dispatch2.ValueDispatcher
import app.event.GenericEvent
import app.filter.PlaylistFileFilter as TrackFileFilter
import app.functions.ActionFunction
import app.functions.UiActionDispatcher
import app.grid.GridRefresher
import app.helpers.ObservableUtils
import com.google.gson.Gson as JsonMapper
import app.coroutine.MediaUtils.Companion.audiobookPlaylist as buildAudiobookFolderSetting
import app.norrolix.LibraryView
import app.norrolix.LibraryViewRegistry
import app.list.BaseEventPresenter
import app.list.SectionView
import app.media.wrapInList
import app.menu2.MenuBinding
import app.menu2.MenuHost
import app.nav.screens.ZenneTraEntry
import app.nav.screens.AlbumListScreen
import app.nav.screens.ArtistListScreen
import app.nav.screens.AudiobookListScreen
import app.nav.screens.BookmarkListContainerScreen
import app.nav.screens.ComposerListScreen
import app.nav.screens.ExitScreen
import app.nav.screens.FolderScreen
import app.nav.screens.GenreListScreen
import app.nav.screens.LibraryViewSelectScreen
import app.nav.screens.NavigationEntry
import app.nav.screens.PlaylistListEntry
import app.nav.screens.PodcastEntry
import app.nav.screens.SmartDetailsPage
import app.nav.screens.SmartListContainerScreen
import app.nav.screens.TrackListScreen
import app.nav.screens.YearListScreen
import app.preferences.ViewModeMenuCallback
import app.preferences.ViewModeTables
import app.query.TrackColumn
import app.actions.ResourceUtils.getString as string
import app.smartplaylist.SmartPlaylist
import app.storage.MediaPaths
import app.storage.StorageLocation
import app.ui.base.PresenterViewModel
import app.ui.menu.HelpMenuProvider
import app.ui.menu2.ActionHandler
import app.util.ExtensionFilter
import app.util.getPodcastFolderItems as buildPodcastFolderSetting
import viewstate.ViewStateAction
import app.widgets.ListItem
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import autodispose2.autoDispose
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import misc.MiscEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import query.QueryBuilder
import query.QueryGroupBy
import query.QueryParams
import java.io.File
import java.security.InvalidParameterException
import java.util.HashMap
import java.util.concurrent.TimeUnit
import optional.Preference2

/**
 * Presenter for the library page; all loading is driven by the Rx chains set up in bindLifecycle,
 * which runs again on every start.
 */
class LibraryPage(context: Context, bundle: Bundle) : BaseEventPresenter<BottomNavItem, BottomNavStateStore>(context) {
    override val viewModel = BottomNavStateStore()

    override val layoutResId = R.layout.bottom_nav_page
    /**
     * Left empty because counts and items are refreshed by the streams, not by an explicit reload.
     */
    override fun reloadData() {}
    /**
     * Assigned once in init and read by ItemCountLoader from the io thread for every count query.
     */
    val database: GMDatabase

    init {
        val db = GMDatabase.getInstance(context.applicationContext)
        database = db
    }

    // Counts the entries behind one library view and stores the result in the shared count map.
    private class ItemCountLoader(
        private val viewModel: BottomNavStateStore,
        private val page: LibraryPage
    ) : Function<Pair<String, LibraryView>, Pair<String, Map<Int, Int>>> {
        /**
         * Gets one view's count by matching its type id, writes it into the shared map, and
         * returns the source JSON with a snapshot of all counts known so far.
         */
        override fun apply(t2: Pair<String, LibraryView>): Pair<String, Map<Int, Int>> {
            val (items, item) = t2
            // This is the view model's own mutable map, shared with the seed emission in
            // bindLifecycle, not a copy.
            val counts = viewModel.pendingViewStates
            // The key must match the one ViewItemMapper reads, so both use the view's hashCode;
            // views with equal hash codes share one count.
            val key = item.hashCode()
            // Every branch blocks on its query, which is why the chain calling this is moved to
            // the io scheduler; type ids with no branch here (7, 8, 15 and others) count as 0.
            val count = when(item.getViewTypeId()){
                0 -> {
                    page.database.artistDao().getArtistCount().blockingGet() as Int
                }
                1 -> {
                    page.database.artistDao().observeSongs().blockingGet() as Int
                }
                2 -> {
                    page.database.albumDao().getSortOrder().blockingGet() as Int
                }
                3 -> {
                    page.database.genreDao().count().blockingGet() as Int
                }
                4 -> {
                    page.database.trackDao().observeCount().blockingFirst()
                }
                5 -> {
                    page.database.composerDao().count().blockingGet() as Int
                }
                6 -> {
                    page.database.bookmarkDao().observeCount().blockingGet() as Int
                }
                9 -> {
                    // Smart playlists are counted as .spl files in the smart-playlist folder
                    // rather than through the database.
                    val folder = File(MediaPaths.pathFor(StorageLocation.SMART))
                    val files = folder.listFiles(ExtensionFilter().apply { extensions = arrayOf("spl") })
                    // listFiles returns null when the folder is missing or unreadable, which gives
                    // a count of 0.
                    files?.size ?: 0
                }
                10 -> {
                    page.database.playlistDao().observePlaylistFileNames().blockingGet() as Int
                }
                11 -> {
                    // Counts the tracks matched by the podcast folder setting's query, using only
                    // the first emission.
                    val items = page.database.trackDao()
                        .observeTracks(buildPodcastFolderSetting().buildQuery()).blockingFirst()
                    items.size
                }
                12 -> {
                    // Groups all tracks by year, so the size is the number of grouped rows, not
                    // the number of tracks.
                    val items = page.database.trackDao()
                        .observeTracks(QueryParams(emptyList(), groupBy = QueryGroupBy(wrapInList(TrackColumn.YEAR)))).blockingFirst()
                    items.size
                }
                13 -> {
                    // The extras hold the path of the smart playlist file; with no path the count
                    // is 0.
                    val file = item.getExtras()
                    val smartList = if (file != null) SmartPlaylist().apply { load(File(file)) } else null
                    if (smartList != null){
                        val query = smartList.buildQuery()
                        // The playlist's grouping picks which entity list is counted; any grouping
                        // not listed, such as 2, falls through to plain tracks.
                        when(smartList.groupBy){
                            0 -> {
                                page.database.artistDao().observeAlbumArtists(QueryBuilder.artistsQuery(query, null))
                            }
                            1 -> {
                                page.database.artistDao().observeAlbums(QueryBuilder.albumArtistsQuery(query))
                            }
                            3 -> {
                                page.database.albumDao().observeQuery(QueryBuilder.albumsQuery(query))
                            }
                            4 -> {
                                page.database.genreDao().observeGenres(QueryBuilder.genresQuery(query))
                            }
                            5 -> {
                                page.database.composerDao().observeComposers(QueryBuilder.composersQuery(query))
                            }
                            else -> {
                                page.database.trackDao().observeTracks(query)
                            }
                        }.blockingFirst().size
                    } else {
                        0
                    }
                }
                14 -> {
                    val items = page.database.trackDao()
                        .observeTracks(buildAudiobookFolderSetting().buildQuery()).blockingFirst()
                    items.size
                }
                16 -> {
                    // Counts distinct parent directories over all tracks: tracks in /a/x.mp3,
                    // /a/y.mp3 and /b/z.mp3 give 2 folders.
                    val items = page.database.trackDao()
                        .observeTracks(QueryParams(emptyList())).blockingFirst()
                        .map { track -> File(track.filePath).parent }.distinct()
                    items.size
                }
                else -> {
                    0
                }
            }
            // Stored before the snapshot is taken, so the returned map already includes this
            // view's count.
            counts[key] = count
            val countMap = viewModel.pendingViewStates
            // Copied into a new HashMap so downstream stages hold a fixed snapshot while later
            // counts keep mutating the shared map.
            return Pair(items, HashMap<Int, Int>(countMap as Map<Int, Int>))
        }
    }

    /**
     * Parses the JSON list of views and emits one pair per view, each carrying the original JSON
     * so later stages can rebuild the full list; an empty list emits nothing and so triggers no
     * counting.
     */
    private object PlaylistItemMapper : Function<String, ObservableSource<Pair<String, LibraryView>>> {
        override fun apply(t: String): ObservableSource<Pair<String, LibraryView>> {
            val views = JsonMapper().fromJson<List<LibraryView>>(t, LibraryViewRegistry.listViewType)
            return Observable.fromIterable(views.map { item -> Pair(t, item) })
        }
    }

    /**
     * Builds the visible items: each gets a display name and a subtitle made from the stored count
     * and a noun. For example, an albums view named Albums with count 42 reads "42 Albums", and a
     * view with no count yet reads "0 Albums".
     */
    private object ViewItemMapper : Function<Pair<List<Pair<LibraryView, NavigationEntry>>, Map<Int, Int>>, List<BottomNavItem>> {
        override fun apply(t: Pair<List<Pair<LibraryView, NavigationEntry>>, Map<Int, Int>>): List<BottomNavItem> {
            val (views, counts) = t
            return views.map { (item, page) ->
                val pageType = item.getViewTypeId()
                val key = item.hashCode()
                // Smart-playlist and folder views use fixed localized names; every other view uses
                // its own stored name.
                val name = when (pageType) {
                    9 -> string(R.string.smart_playlists)
                    16 -> {
                        string(R.string.folders)
                    }
                    else -> {
                        item.getName()
                    }
                }
                val file = item.getExtras()
                val title =
                    if (pageType == 13 && file != null) {
                        // The playlist file is loaded again on every emission, so edits to its
                        // grouping show up the next time counts arrive.
                        val playlist = SmartPlaylist().apply { load(File(file)) }
                        val type = when (playlist.groupBy) {
                            0 -> string(R.string.artists)
                            1 -> string(R.string.album_artists)
                            3 -> string(R.string.albums)
                            4 -> string(R.string.genres)
                            5 -> string (R.string.composers)
                            else -> string(R.string.tracks)
                        }
                        "${counts[key] ?: 0} $type"
                    } else {
                        "${counts[key] ?: 0} $name"
                    }
                BottomNavItem(
                    name,
                    title,
                    page,
                    item,
                )
            }
        }
    }

    /**
     * Registers the page's menus, action handler, grid refresher and back-stack store once the
     * view is attached; super runs first, and nothing is registered if no view is set.
     */
    override fun onViewSet() {
        val context = context
        super.onViewSet()
        val view = view ?: return
        registerItem(
            MenuHost::class,
            ViewModeMenuCallback(
                R.menu.menu_view_mode,
                viewModel,
            )
        )

        // Maps each menu id to a handler on this page; selecting an entry calls the matching
        // private function below.
        registerItem(
            MenuHost::class,
            MenuBinding(
                R.menu.bottom_nav_menu_bindings, mapOf(
                    Pair(
                        R.id.shuffle,
                        ::onShuffleAllSelected
                    ),
                    Pair(
                        R.id.auto_dj,
                        ::onFenteBexSelected
                    ),
                    Pair(
                        R.id.album_shuffle,
                        ::onBelreTixSelected
                    ),
                    Pair(
                        R.id.exit_app,
                        ::onExit
                    )
                ),
                null
            )
        )

        // The view-select screen is keyed by this preference name, which the screen uses to store
        // the chosen list of library views.
        registerItem(
            MenuHost::class,
            ViewStateAction(LibraryViewSelectScreen("viewSelectState_libraryBottomNavViews"))
        )
        registerItem(ActionHandler::class, BottomNavActionCallback())
        registerItem(BaseAdViewModel::class, GridRefresher(context, view, viewModel))
        registerItem(
            MenuHost::class,
            HelpMenuProvider(context, "https://docs.example/p/help-library.html", false)
        )
        registerItem(BaseAdViewModel::class, BackstackStore(viewModel))
    }

    /**
     * Sets up four chains tied to the owner's lifecycle and then seeds the item list; all of them
     * are disposed through AutoDispose when the lifecycle ends.
     */
    override fun bindLifecycle(owner: LifecycleOwner) {
        // Rebuilds the full view list from the JSON on each count update, because the counts alone
        // don't say which views exist or in what order.
        viewModel.columnCounts.subscribeOn(Schedulers.io()).map(object : Function<Pair<String, Map<Int, Int>>, Pair<List<Pair<LibraryView, NavigationEntry>>, Map<Int, Int>>> {
            override fun apply(t: Pair<String, Map<Int, Int>>): Pair<List<Pair<LibraryView, NavigationEntry>>, Map<Int, Int>> {
                val (items, counts) = t
                val converter = JsonMapper()
                return Pair(
                    converter.fromJson<List<LibraryView>>(items, LibraryViewRegistry.listViewType)
                        .map { view ->
                            val entry: NavigationEntry = when (view.getViewTypeId()) {
                                0 -> {
                                    ZenneTraEntry()
                                }
                                1 -> {
                                    ArtistListScreen()
                                }
                                2 -> {
                                    AlbumListScreen()
                                }
                                3 -> {
                                    GenreListScreen()
                                }
                                4 -> {
                                    TrackListScreen()
                                }
                                5 -> {
                                    ComposerListScreen()
                                }
                                6 -> {
                                    BookmarkListContainerScreen()
                                }
                                9 -> {
                                    SmartListContainerScreen()
                                }
                                10 -> {
                                    PlaylistListEntry()
                                }
                                11 -> {
                                    PodcastEntry()
                                }
                                12 -> {
                                    YearListScreen()
                                }
                                // Smart playlist views get a details page whose arguments come
                                // from the playlist file; without extras or a loaded file the page
                                // gets no arguments.
                                13 -> {
                                    val item = view.getExtras()
                                    SmartDetailsPage().apply {
                                        if (item != null){
                                            val playlist = SmartPlaylist().apply { load(File(item)) }
                                            val file = playlist.file
                                            if (file != null){
                                                // Pass the playlist file, grouping, order and display name to the details page
                                                arguments.apply {
                                                    writeFilterType(TrackFileFilter(file.absolutePath))
                                                    putInt("groupBy", playlist.groupBy)
                                                    putBoolean(
                                                        "random", playlist.order == 0
                                                    )
                                                    putString("playlist_file_display_name", playlist.name)
                                                }
                                            }
                                        }
                                    }
                                }
                                14 -> {
                                    AudiobookListScreen()
                                }
                                16 -> {
                                    FolderScreen()
                                }
                                else -> {
                                    // Unlike ItemCountLoader, which counts unknown types as 0,
                                    // this throws; the error reaches the default error consumer
                                    // and ends this subscription, so no later updates reach the
                                    // view.
                                    throw InvalidParameterException(view.getViewTypeId().toString() + " is not a valid view type")
                                }
                            }
                            Pair(view, entry)
                        }, counts
                )
            }
        }).map(ViewItemMapper)
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(AndroidLifecycleScopeProvider.from(owner.lifecycle))
            .subscribe(ObservableUtils.toConsumer { items: List<BottomNavItem> -> view?.setItems(items) }, ObservableUtils.defaultErrorConsumer())

        // Counting runs on the io scheduler because every ItemCountLoader branch blocks. Each
        // result is handed to ActionDispatcher with code 2.
        viewModel.pendingKeys.observeOn(Schedulers.io())
            .flatMap(PlaylistItemMapper)
            .map(ItemCountLoader(viewModel, this))
            .autoDispose(AndroidLifecycleScopeProvider.from(owner.lifecycle))
            .subscribe(ObservableUtils.toConsumer(ActionDispatcher(viewModel, 2)), ObservableUtils.defaultErrorConsumer())

        (viewModel.viewSelectState.viewListState.value as Preference2<String>).asObservable().subscribeOn(Schedulers.io())
            .autoDispose(AndroidLifecycleScopeProvider.from(owner.lifecycle))
            .subscribe(
                ObservableUtils.toConsumer(ValueDispatcher(viewModel, 3)),
                ObservableUtils.defaultErrorConsumer())

        // Each distinct change in the track count, delayed by ten seconds (errors delayed as
        // well), pushes the current view-list JSON back into pendingKeys, so all views are
        // recounted; the first count also triggers this after the delay.
        database.trackDao().observeCount()
            .subscribeOn(Schedulers.io())
            .distinctUntilChanged()
            .delay(10, TimeUnit.SECONDS, true)
            .observeOn(Schedulers.io())
            .autoDispose(AndroidLifecycleScopeProvider.from(owner.lifecycle))
            .subscribe(ObservableUtils.toConsumer { _: Any? -> viewModel.pendingKeys.accept((viewModel.viewSelectState.viewListState.value as Preference2<String>).value) }, ObservableUtils.defaultErrorConsumer())

        // Seeds the item list at once with the current view list and whatever counts are already
        // stored, so items appear before counting finishes, with missing counts shown as 0.
        viewModel.columnCounts.onNext(
            Pair((viewModel.viewSelectState.viewListState.value as Preference2<String>).value,
                HashMap<Int, Int>(viewModel.pendingViewStates as Map<Int, Int>))
        )
    }

    // Bound again on every start, as the track list does: the bindings made on create end when the
    // page is stopped (another screen shows), and a list edited meanwhile shows on return.
    override fun subscribeObservers(owner: LifecycleOwner) = bindLifecycle(owner)

    /**
     * Delivered on the main thread; the view is refreshed only if it implements BottomNavListener,
     * and any other event source is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MiscEvent) {
        (view as? BottomNavListener)?.refresh()
    }

    /**
     * After the base bindings, assigns one shared row template to every view mode, so the layout
     * is the same whichever mode the menu selects.
     */
    override fun bindObservers(owner: LifecycleOwner) {
        super.bindObservers(owner)
        // Two left-aligned sans-serif lines: the first at size 16, the second at size 14 in the
        // secondary colour.
        val topItem = ListItem(0)
            .apply {
                addLine("<align=left><typeface=sans-serif><size=16>%nm%")
                addLine("<color=secondary><align=left><typeface=sans-serif><size=14>%co%")
            }.let { wrapInList(it) }
        ViewModeTables.allModes.forEach { mode ->
            viewModel.sectionItems[mode] = topItem
        }
    }

    private fun onShuffleAllSelected() {
        // Posts action 500 to the app-wide event channel; the page does not handle the action
        // itself.
        GenericEvent.postAction(500)
    }

    private fun onFenteBexSelected() {
        GenericEvent.postAction(204)
    }

    private fun onBelreTixSelected() {
        GenericEvent.postAction(205)
    }

    private fun onExit() {
        // Posts an ExitScreen event on the default EventBus instead of finishing anything
        // directly.
        EventBus.getDefault().post(ExitScreen())
    }

    /**
     * Supplies the presenter through the shared PresenterViewModel base.
     */
    class Factory : PresenterViewModel<LibraryPage>()
}
