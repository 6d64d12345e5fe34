/*
 * Holds the album details screen's state (the album, its listed rows, the active smart playlist
 * and the loaded details) and exposes it through the provider interfaces it implements. It also
 * serves that screen's sort, view-mode, artwork and layout preferences through those interfaces.
 * Callers assign the public fields, and the non-null getters read them back, so each field must be
 * set before its getter runs. Preference-backed properties resolve lazily or through delegates
 * bound to the fragment passed in.
 */
package app.album.details

import album.AlbumDetails
import app.grid.GridState as ControllerState
import app.grid.StateProvider
import app.defaults.AppDefaults
import app.drawer.DrawerPreferences
import app.preferences.ViewModePreference as GridState
import app.keys.PreferenceKeys
import app.callback3.IntProvider
import app.layouts.LayoutPreferences
import app.filter.MediaFilter as MusicRepository
import app.filter.MediaFilter as TrackRepository
import app.media.Track2
import app.media.Release
import app.media.controls.ButtonStateProvider
import app.media.controls.MediaButtonState
import app.player3.PlaylistProvider
import app.ui.preferences.StringPreferenceDelegate as PreferenceDelegate
import app.presenter.Presenter
import prirelor.gmmp.R
import query.QueryOrderBy
import query.QueryGroupBy
import query.QueryParams
import query.Projection
import app.query.NamedField
import io.reactivex.rxjava3.disposables.Disposable as ScanTask
import app.settings.SettingsProvider
import app.smartplaylist.SmartPlaylist
import app.sort.SortProvider
import app.sort.SortState
import io.reactivex.rxjava3.core.Flowable
import settings.AppPreferences
import app.filter.FilterProvider as TransitionProvider
import app.folderbrowser.DefaultPrefsFirst
import app.support.lazySetting
import app.widgets.ListItem
import com.frybits.rx.preferences.rx3.Rx3Preference
import optional.Preference
import optional.Preference2

class AlbumDetailsPresenter(musicRepository: TrackRepository, fragment: AlbumDetailsFragment2) : Presenter,
        SortProvider, StateProvider, PlaylistProvider,
        SettingsProvider, IntProvider, TransitionProvider, ButtonStateProvider {

    val musicRepository: MusicRepository = musicRepository
    var scanner: ScanTask? = null
    var albumData: AlbumDetails? = null
    @JvmField var filter: SmartPlaylist? = null
    @JvmField var album: Release? = null
    @JvmField var tracks: List<ListItem>? = null
    var isUpdating = false
    var albumsFlow: Flowable<List<Track2>>? = null
    /** The fields the last track query asked for. */
    var requiredFields: List<NamedField> = emptyList()

    /**
     * Runs after musicRepository is set but before every property declared below it is
     * initialized, so anything reached from here must not rely on those later properties.
     */
    init {
        bindRepository(musicRepository)
    }

    override val sortPreference
            = SortState("albumDetailsState_sortMode", 4, "albumDetailsState_isDescending", false, "intNoSetting")
    override val viewModeState = GridState(0, 1, "albumDetailsState_viewMode", "trackListState_viewGridSize")
    val controllerState = ControllerState(1, false)
    private val artworkPreference: Preference2<Boolean> = AppPreferences.getInstance().getBoolean(
            PreferenceKeys.booleanKey("albumDetailsState_showArtwork"), AppDefaults.instance.getUiDefaults().showArtwork)
    var filterQuery = ""
    override val gridSpan = 2
    override val titleResId: Int = R.transition.shared_element_move
    val toolbarConfig = MediaButtonState(R.id.media_button_toolbar)
    /**
     * Looked up on first read only, so the layout preference is not touched until isInDrawerMode
     * or another caller needs it.
     */
    val metadataLayoutPreference: Preference<Int> by lazy { LayoutPreferences.metadataLayout() }
    var sortOptions: List<QueryOrderBy> = emptyList()
    /**
     * Backed by a preference delegate tied to the fragment, keyed by the given name with empty
     * defaults.
     */
    val currentMetadataModel: Rx3Preference<String> by PreferenceDelegate(fragment, "albumDetailsState_metadataModel", "", "")
    val navigationPreference by lazy { DrawerPreferences.navigation() }
    val navigationMode: Rx3Preference<String> by PreferenceDelegate(fragment, "uiSettings_navigationMode", "DRAWER", "DRAWER")
    /** "Enqueue all on selection": whether a tapped row queues the whole album. */
    val enqueueAllPref: Rx3Preference<Boolean> by lazySetting(DefaultPrefsFirst(2))

    override val subtitleResId: Int?
        get() = null

    override val menuResId: Int?
        get() = null

    /**
     * Throws NullPointerException while album is still null; getTracks and getFilter follow the
     * same rule for their fields.
     */
    fun getAlbum(): Release {
        return album!!
    }

    override fun provide(): Preference2<Boolean>
        = artworkPreference

    fun getTracks(): List<ListItem> {
        return tracks!!
    }

    /**
     * Reading this first forces metadataLayoutPreference to load; the mode counts as drawer only
     * when the stored layout value converts to 2.
     */
    val isInDrawerMode: Boolean get() = metadataLayoutPreference.value.toInt() == 2

    override fun getFilter(): SmartPlaylist {
        return filter!!
    }

    override fun setFilter(smartPlaylist: SmartPlaylist)
    {
        filter = smartPlaylist
    }

    /**
     * Null, not an empty list, while albumData has not been set.
     */
    override fun getPlaylists(): List<Track2>? = albumData?.trackList

    override fun getCurrentGridState(): ControllerState = controllerState

    override fun getConfig(): MediaButtonState = toolbarConfig

    /**
     * Forwards to the interface's default implementation, passing this presenter as the receiver
     * along with every argument unchanged.
     */
    override fun filter(list: List<NamedField>, projection: Projection, list2: List<QueryOrderBy>, queryGroupBy: QueryGroupBy?): QueryParams =
        TransitionProvider.DefaultImpls.filter(this, list, projection, list2, queryGroupBy)
}
