package app.playlist

import app.files.SizedLocalFile
import androidx.paging.PagedList as AudioDevice
import app.grid.GridState
import preferences.BooleanPreference
import preferences.IntPreference
import app.preferences.RxStringPreference
import app.preferences.ViewModePreference
import app.preferences.ViewModeStateHolder
import app.support.CommonUtils
import app.widget.Widget4x1Settings
import app.widgets.ListItem
import com.frybits.rx.preferences.rx3.Rx3Preference
import media.playlist.PlaylistDataSourceFactory

/**
 * sortModePref and sortOrder/isSortDescending read the same stored keys, so a change through one
 * is seen by the other; keep their keys and defaults equal.
 */
class PlaylistDetailsPrefs(presenter: PlaylistDetailsPresenter) : ViewModeStateHolder, GridStateHolder, Presenter, EnqueueAllStateHolder {
    private lateinit var audioDevices: Observable<AudioDevice<SizedLocalFile>>
    private lateinit var dataSourceFactory: PlaylistDataSourceFactory
    private lateinit var items: ArrayList<Any?>
    private var isLoaded = false
    lateinit var playlist: media.playlist.Playlist
    private lateinit var mediaPlaylist: app.media.Playlist
    private var isReady = false
    private val listItemCache = HashMap<Int, List<ListItem>>()
    private val viewModePref = ViewModePreference(0, 1, "playlistDetailsState_viewMode", "playlistDetailsState_viewGridSize")
    private val sortModePref = SortModePreference("playlistDetailsState_sortMode", 9, "playlistDetailsState_isDescending", false, "intNoSetting")
    /**
     * Same key and default (9) as sortModePref; changing only one makes the two disagree on a
     * fresh install.
     */
    private var sortOrder: Int by IntPreference("playlistDetailsState_sortMode", 9)
    private var isSortDescending: Boolean by BooleanPreference("playlistDetailsState_isDescending", false)
    private val gridSizePref = GridState(1, true)
    /**
     * Built on first access, not at construction.
     */
    private val enqueueAllLazy = CommonUtils.newLazyState<Rx3Preference<Boolean>>(Widget4x1Settings(3))
    val enqueueAllOnSelection: Boolean by BooleanPreference("playlistDetailsState_enqueueAllOnSelection", true)
    /**
     * An empty string is both the default and the fallback, so an unset model reads as "".
     */
    val currentMetadataModel: Rx3Preference<String> by RxStringPreference(presenter, "playlistDetailsState_metadataModel", "", "")

    override fun getViewModeState(): ViewModePreference {
        return viewModePref
    }

    override fun getGridSizePref(): GridState {
        return gridSizePref
    }

    override fun getSortModePref(): SortModePreference {
        return sortModePref
    }

    override fun getEnqueueAllState(): Rx3Preference<Boolean> {
        // The first call creates the preference; later calls return that same instance.
        return enqueueAllLazy.value
    }
}
