package app.folderbrowser

import headers.HeaderSource
import android.content.Context
import app.callback3.IntProvider
import app.callbacks.DspDefaultsSupplier
import app.callbacks.NowPlayingDefaultsSupplier
import app.callbacks.PlayerDefaultsSupplier
import io.reactivex.rxjava3.disposables.CompositeDisposable as Lock2
import prirelor.gmmp.R
import settings.AppPreferences
import app.files.LocalFile
import app.files.FileEntry
import app.palette.model.ThemeColorScheme
import app.gesture.GestureActionState
import app.gesture.GestureBinder
import app.grid.GridState
import app.grid.StateProvider
import app.media.controls.MediaButtonState
import app.player3.ContextProvider
import app.player3.GestureController
import app.playinginfo.PlayingInfoState
import app.preferences.ViewModeStateHolder
import app.ui.preferences.StringPreferenceDelegate as StringPreference
import app.rx.subjects.LatestValueSubject
import app.scanner.ScanDefaults
import preferences.BooleanPreference
import presenters.Presenter
import app.sort.SortState as SortModeSettings
import app.state.ExtraState
import app.storage.FolderDefaults
import app.support.CommonUtils
import app.preferences.ViewModePreference as ViewModeSettings
import app.widgets.ListItem
import com.frybits.rx.preferences.rx3.Rx3Preference
import gridlayout.QuickNavStateImpl as QuickNavState
import io.reactivex.rxjava3.core.Observable
import androidx.recyclerview.widget.DiffUtil
import java.io.File

/**
 * Backs the folder browser with view, sort, gesture and metadata settings, most of them persisted
 * under "folderBrowserState_" keys.
 */
class FolderBrowserPresenter(context: ListCollector) : ViewModeStateHolder, StateProvider, GestureController, Presenter, IntProvider, HeaderSource {

    val itemCache: HashMap<Int, List<ListItem>> = HashMap()
    private val viewModeSettings = ViewModeSettings(0, 1, "folderBrowserState_viewMode", "folderBrowserState_viewGridSize")
    private val sortModeSettings = SortModeSettings("folderBrowserState_sortMode", 5, "folderBrowserState_isDescending", false, "intNoSetting")
    val sortModeState: SortModeSettings
        get() = sortModeSettings

    /** The sort the folder's sort menu (SortMenuCallback) changes. */
    override val sortState: SortModeSettings
        get() = sortModeSettings

    override val gridState: GridState
        get() = layoutState

    private val menuButtonState = MediaButtonState(R.id.media_button_play_pause)
    private val selectionState = GestureActionState()
    private val layoutState = GridState(1, true)
    val emptyStateStore = QuickNavState().apply {
        quickNavMetadataLinesModel = null
    }
    override val viewModeState: ViewModeSettings
        get() = viewModeSettings

    private val filterState = PlayingInfoState()
    private val getPlaylistCountLive = CommonUtils.newLazyState(PlayerDefaultsSupplier(1))
    private val albumCountLive = CommonUtils.newLazyState(DspDefaultsSupplier(1))
    private val artistCountLive = CommonUtils.newLazyState(NowPlayingDefaultsSupplier(1))
    private val folderCountLive = CommonUtils.newLazyState(DefaultPrefsFirst(0))
    private val playlistCountLive = CommonUtils.newLazyState(DefaultPrefsSecond(0))
    private val genreCountLive = CommonUtils.newLazyState(DefaultPrefsThird(0))

    override fun getDefinition(): GestureActionState
        = selectionState

    /**
     * Each gesture setting reads one of the lazy states above, and the pairing is fixed here, for
     * example swipeLeft reads albumCountLive.
     */
    override fun getSwipeLeftSetting(): Rx3Preference<Int>
        = albumCountLive.value as Rx3Preference<Int>

    override fun getSwipeRightSetting(): Rx3Preference<Int>
        = artistCountLive.value as Rx3Preference<Int>

    override fun getTapDoubleSetting(): Rx3Preference<Int>
        = getPlaylistCountLive.value as Rx3Preference<Int>

    override fun getLongPressSetting(): Rx3Preference<Int>
        = genreCountLive.value as Rx3Preference<Int>

    override fun getSwipeUpSetting(): Rx3Preference<Int>
        = folderCountLive.value as Rx3Preference<Int>

    override fun getSwipeDownSetting(): Rx3Preference<Int>
        = playlistCountLive.value as Rx3Preference<Int>

    /**
     * This getter runs at call time, so it sees startPage even though that field is declared
     * further down.
     */
    override fun getFirstValue(): Int
        = startPage

    val menuResId: Int?
        get() = null

    val secondaryMenuResId: Int?
        get() = null

    val emptyViewResId: Int?
        get() = null

    override fun getInfo(): PlayingInfoState = filterState
    override fun getConfig(): MediaButtonState = menuButtonState
    override fun getCurrentGridState(): GridState = layoutState
    override fun isRunning(): Boolean = false
    /**
     * The null gesture key and null default action passed here differ from the dispatcher
     * branches, which always pass both.
     */
    override fun applyGestures(context: Context, provider: ContextProvider, binder: GestureBinder) {
        GestureController.GestureHelper.applyGesturesFull(this, context, provider, binder, null, null)
    }

    var currentFolder: File = FolderDefaults.root

    var isRefreshing: Boolean = false

    var scanListener: ScanListener? = null

    var sourceItems: List<LocalFile>? = null

    val fileHistory = LatestValueSubject<File>()

    /**
     * Paging starts at page 1 with at most 20 entries per page.
     */
    private val startPage: Int = 1
    private val pageLimit: Int = 20
    val extraState = ExtraState()
    /**
     * A LinkedHashMap keeps snapshots in insertion order.
     */
    private val folderSnapshots: MutableMap<Any?, Any?> = LinkedHashMap<Any?, Any?>()
    var selectedItems: ArrayList<LocalFile>? = null

    val lock = Lock2()
    private val enqueueAllPref = BooleanPreference("folderBrowserState_enqueueAllOnSelection", true)
    private val startInPlayingFolderPref = BooleanPreference("folderBrowserState_startInPlayingFolder", true)
    private val metadataModelPref = StringPreference(context, "folderBrowserState_metadataModel", "", "")
    private val fileMetadataModelPref = StringPreference(context, "folderBrowserState_file_metadataModel", "", "")
    private val folderMetadataModelPref = StringPreference(context, "folderBrowserState_folder_metadataModel", "", "")
    private val miniPlayerMetadataPref = StringPreference(context, "miniPlayer_metadataModel", "", "")

    /**
     * Reads and writes go straight through to the stored preferences.
     */
    val miniPlayerMetadataModel: Rx3Preference<String> by miniPlayerMetadataPref

    var enqueueAllOnSelection: Boolean by enqueueAllPref

    val startInPlayingFolder: Boolean by startInPlayingFolderPref

    // Declared before the cached values below, which read them during construction.
    override val currentMetadataModel: Rx3Preference<String> by metadataModelPref

    val currentFileMetadataModel: Rx3Preference<String> by fileMetadataModelPref

    val currentFolderMetadataModel: Rx3Preference<String> by folderMetadataModelPref

    /**
     * These values are read once during construction, so later preference changes do not update
     * these fields by themselves.
     */
    private var metadataModel: String = currentMetadataModel.value
    private var fileMetadataModel: String = currentFileMetadataModel.value
    private var folderMetadataModel: String = currentFolderMetadataModel.value

    var pendingFile: File? = null

    override fun getInfoTextSetting(): Rx3Preference<String> = miniPlayerMetadataModel

    // Members the folder screen (FolderFragment) reads.

    /**
     * A folder whose saved scroll position, and those of its ancestors, are dropped on the next
     * navigation (set when a saved folder is restored). Applied once, then cleared.
     */
    var staleFolder: File? = null

    /**
     * The folders visited, each with the scroll position (first visible item, offset) it was left
     * at, so going back up to a folder restores where the list stood.
     */
    val navigationHistory: MutableMap<File, Pair<Int, Int>> = HashMap()

    /** Watches the current folder (create, delete, move); its events reload the listing. */
    var fileObserver: FolderObserver? = null

    /**
     * Folders with at most this many audio files read all tags at once; in larger ones, tags not
     * yet cached are read inline only up to this count and the rest are loaded later. One page.
     */
    val delayedThreshold: Int
        get() = pageLimit

    /** The path strip last shown (crumbs and placeholders), diffed against the next one. */
    var breadcrumbItems: List<FileEntry>? = null

    /** The row format of tracks, of other files and of folders (blank: the built-in format). */
    val trackFormatPref: Rx3Preference<String>
        get() = currentMetadataModel
    val fileFormatPref: Rx3Preference<String>
        get() = currentFileMetadataModel
    val folderFormatPref: Rx3Preference<String>
        get() = currentFolderMetadataModel

    /** The formats the item presets were last built from, to tell whether a preference changed. */
    var trackFormat: String
        get() = metadataModel
        set(value) { metadataModel = value }
    var fileFormat: String
        get() = fileMetadataModel
        set(value) { fileMetadataModel = value }
    var folderFormat: String
        get() = folderMetadataModel
        set(value) { folderMetadataModel = value }

    /** Sets up the mini player's gesture buttons and info text for the given colours. */
    fun attachObserver(colorScheme: ThemeColorScheme?) {
        GestureController.GestureHelper.setupGestures(this, colorScheme)
    }

    /** Writes the gesture settings for the view, without a gesture binder. */
    fun applyGestures(context: Context, provider: ContextProvider?) {
        GestureController.GestureHelper.applyGesturesFull(this, context, provider, null, null, null)
    }

    /**
     * Shows a folder's listing: [prev] is the folder left (null when the same folder is
     * reloaded), [playingIndex] the row of the playing track (-1 when none). After a real
     * navigation the list starts afresh, at the position the folder was left at when it was
     * visited before (going back up), else at the playing track; a reload keeps the position.
     */
    fun showItems(view: AlbumListView?, prev: File?, items: List<FileEntry>, playingIndex: Int) {
        sourceItems = items
        if (view == null) return
        val mode = viewModeState.viewMode.value
        view.onTracksLoaded(prev != null, items, mode, itemCache[mode] ?: emptyList())
        if (prev != null) {
            val saved = navigationHistory[currentFolder]
            if (saved != null) {
                view.restoreScrollPosition(saved)
            } else if (playingIndex >= 0) {
                view.restoreScrollPosition(Pair(playingIndex, 0))
            }
        }
    }

    /** Shows the path strip (crumbs and placeholders) in its row format, applying [diff] if any. */
    fun showBreadcrumbs(view: AlbumListView?, items: List<FileEntry>, diff: DiffUtil.DiffResult?) {
        view?.setTracks(items, diff, emptyStateStore.quickNavMetadataLinesModel)
    }

    /**
     * The states the view is bound to: grid, info text, buttons and the path-strip row are fixed
     * objects (emitted once); sort and view mode emit again whenever one of their settings changes.
     */
    fun gridState(): Observable<GridState> = Observable.just(layoutState)
    fun filterState(): Observable<PlayingInfoState> = Observable.just(filterState)
    fun menuState(): Observable<MediaButtonState> = Observable.just(menuButtonState)
    fun sortState(): Observable<SortModeSettings> =
        sortModeSettings.changes.map { sortModeSettings }.startWithItem(sortModeSettings)
    fun viewState(): Observable<ViewModeSettings> =
        viewModeSettings.changes.map { viewModeSettings }.startWithItem(viewModeSettings)
    fun listState(): Observable<QuickNavState> = Observable.just(emptyStateStore)

    companion object {
        // Folders configured for the media scanner, or the defaults when none are set.
        @JvmStatic
        fun scanFolders(): Set<File> {
            // getStringSet returns the defaults only when the key is absent, so takeIf also maps a
            // stored empty set, or a null, back to the defaults.
            val stringSet = AppPreferences.prefs().getStringSet("scanner_scanFolders", ScanDefaults.defaultFolders())
                ?.takeIf { it.isNotEmpty() } ?: ScanDefaults.defaultFolders()
            // Duplicate path strings collapse into a single File entry in the set.
            return stringSet.map { File(it) }.toSet()
        }
    }
}
