/*
 * Gathers the persisted settings of the playlist details screen and serves them through the view
 * mode, grid, sort, header and enqueue-all interfaces it implements. Every interface getter
 * returns an object created once per instance, the enqueue-all state lazily on its first request,
 * so callers sharing an instance observe the same objects. The sort order and direction also exist
 * as plain delegated properties over the same keys and defaults that are given to the sort state.
 */
package app.playlist

import app.files.SizedLocalFile
import androidx.paging.PagedList as AudioDevice
import app.grid.GridState
import preferences.BooleanPreference
import preferences.IntPreference
import optional.Preference2
import io.reactivex.rxjava3.core.Observable
import app.grid.StateProvider
import app.sort.SortState
import headers.HeaderSource
import app.preferences.ViewModePreference
import app.preferences.ViewModeStateHolder
import app.support.CommonUtils
import app.widget.Widget4x1Settings
import app.widgets.ListItem
import com.frybits.rx.preferences.rx3.Rx3Preference
import media.playlist.PlaylistDataSourceFactory

class PlaylistDetailsPrefs(presenter: PlaylistDetailsPresenter) : ViewModeStateHolder, StateProvider, HeaderSource, EnqueueAllStateHolder {
    private lateinit var audioDevices: Observable<AudioDevice<SizedLocalFile>>
    var dataSourceFactory: PlaylistDataSourceFactory? = null
    var items: ArrayList<Any?>? = null
    private var isLoaded = false
    lateinit var playlist: media.playlist.Playlist
    lateinit var mediaPlaylist: app.media.Playlist
    /** The playlist file the screen edits (the same object as playlist). */
    var playlistFile: media.playlist.Playlist
        get() = playlist
        set(value) { playlist = value }
    var pagedFlowable: io.reactivex.rxjava3.core.Flowable<androidx.paging.PagedList<SizedLocalFile>>? = null
    @JvmField var isEnabled = false
    @JvmField var isSelecting = false
    @JvmField var itemList: List<Any?>? = null
    @JvmField val listenersByType = HashMap<Int, List<ListItem>>()
    val metadataModel: Rx3Preference<String>
        get() = currentMetadataModel
    /**
     * Taken from the view mode preference, not from gridSizePref.
     */
    val gridSize: Rx3Preference<Int>
        get() = viewModePref.viewGridSize
    private var isReady = false
    private val listItemCache = HashMap<Int, List<ListItem>>()
    val viewModePref = ViewModePreference(0, 1, "playlistDetailsState_viewMode", "playlistDetailsState_viewGridSize")
    val sortModePref = SortState("playlistDetailsState_sortMode", 9, "playlistDetailsState_isDescending", false, "intNoSetting")
    /**
     * Uses the same key and default 9 as the sort mode passed to sortModePref, so both describe
     * one stored value.
     */
    var sortOrder: Int by IntPreference("playlistDetailsState_sortMode", 9)
    var isDescending: Boolean by BooleanPreference("playlistDetailsState_isDescending", false)
    val gridSizePref = GridState(1, true)
    /**
     * Created on the first getEnqueueAllState call and reused for the rest of this instance's
     * life.
     */
    private val enqueueAllLazy = lazy { Widget4x1Settings(3).invoke() as Rx3Preference<Boolean> }
    @JvmField val enqueueAllPref = BooleanPreference("playlistDetailsState_enqueueAllOnSelection", true)
    /**
     * Read-only view over enqueueAllPref, which defaults to true when nothing is stored.
     */
    val enqueueAllOnSelection: Boolean by enqueueAllPref
    /**
     * metadataModel returns this same object.
     */
    override val currentMetadataModel: Rx3Preference<String> = Preference2("playlistDetailsState_metadataModel", "")

    override val viewModeState: ViewModePreference
        get() = viewModePref

    override fun getCurrentGridState(): GridState {
        return gridSizePref
    }

    /**
     * Same instance that getCurrentGridState returns.
     */
    override val gridState: GridState
        get() = gridSizePref

    override val sortState: SortState
        get() = sortModePref

    override fun getEnqueueAllState(): Rx3Preference<Boolean> {
        return enqueueAllLazy.value
    }

    companion object {
        /** The delegated properties in declaration order (2: enqueue all on selection), as the row handler reads them. */
        @JvmField
        val propertyDelegates: Array<kotlin.reflect.KProperty<Any>> = arrayOf(
            PlaylistDetailsPrefs::sortOrder,
            PlaylistDetailsPrefs::isDescending,
            PlaylistDetailsPrefs::enqueueAllOnSelection
        )
    }
}
