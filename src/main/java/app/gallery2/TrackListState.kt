/*
 * Holds the settings for one track list: filter menu choices, grid layout, metadata mode, a
 * preference-backed metadata model, sort settings and view mode, each stored under a
 * "trackListState_" key. The view model passes itself in so the metadata-model preference delegate
 * can bind to it. buildSorts merges the base data source's sort fields with leading album fields
 * and the sort mode's section fields into one ordered list with no duplicates. TrackListViewModel
 * uses that list to build queries. Subclasses may override sortSettings and getItemLayoutId to
 * change the sort defaults and the sort menu.
 */
package app.gallery2

import app.filter.MediaFilter as EntityInsertAdapter
import app.grid.GridState
import app.media.Track2
import app.player3.PlaylistProvider
import app.util.MetadataPreferences
import app.prefs.RxPreferenceDelegate as PreferenceDelegate
import app.preferences.ViewModePreference
import app.preferences.ViewModeTables
import app.query.AlbumColumn
import app.query.NamedField
import app.query.SortOrders as SortUtils
import app.ui.filter.FilterStateStore
import app.sort.SortState
import app.ui.presenter.BaseDataSource
import app.ui.presenter.BehaviorPresenter
import com.frybits.rx.preferences.rx3.Rx3Preference
import prirelor.gmmp.R

open class TrackListState(viewModel: TrackListViewModel) :
    BaseDataSource<Track2>(), PlaylistProvider, BehaviorPresenter.MenuState {

    override val menuFilters = FilterStateStore(
        "trackListState_menuFilters",
        LinkedHashSet<Int>()
    )

    final override val gridState = GridState(1, true)

    /**
     * Default mode; TrackListViewModel replaces it with the "trackCustomMetadataMode" argument
     * when that key is present.
     */
    var metadataMode = 8

    /**
     * Lazy, so the preference is only created when bindObservers first reads value.
     */
    val widgetSettings: Lazy<Rx3Preference<*>> = lazy { MetadataPreferences.trackMetadataPreference() }

    /**
     * prepareLoad reads this value only when a stored "trackListState_metadataModel" preference
     * exists.
     */
    final override val currentMetadataModel: Rx3Preference<String> by PreferenceDelegate(
        viewModel,
        "trackListState_metadataModel",
        "",
        ""
    )

    /**
     * Defaults to sort mode 3, ascending, with the modifier stored under its own key.
     */
    open val sortSettings = SortState(
        "trackListState_sortMode",
        3, "trackListState_isDescending",
        false,
        "trackListState_sortModifier"
    )

    override val sortState: SortState
        get() = sortSettings

    override val viewModeState = ViewModePreference(0, 1, "trackListState_viewMode", "trackListState_viewGridSize")

    final override fun getPlaylists() = items as List<Track2>

    /**
     * Set by TrackListViewModel from the "filter_type" argument for every state variant, plain
     * lists included.
     */
    @JvmField var filter2: EntityInsertAdapter? = null

    /** The menu actions act for the list's filter. */
    override val host: Any? get() = filter2

    private val itemLayoutId = R.menu.menu_gm_sort_track_list

    open fun getItemLayoutId(): Int {
        return itemLayoutId
    }

    /**
     * Fields are ordered as leading album fields, then section fields, then base fields, and
     * distinct keeps each field's first place. Example: view mode one, sections [ALBUM, X] and
     * base [Y, X] give [ART, ALBUM, ALBUM, X, Y, X], then [ART, ALBUM, X, Y]. With a null section
     * list the base fields follow the leading ones directly.
     */
    final override fun buildSorts(): List<NamedField> {
        val list: List<NamedField> =
            super<BaseDataSource>.buildSorts()
        val leading: List<NamedField> =
            if (ViewModeTables.isModeOne((viewModeState.viewMode.value as Number).toInt())) listOf(
                AlbumColumn.ART,
                AlbumColumn.ALBUM
            ) else emptyList()
        val sectionFields = SortUtils.sortFields((sortSettings.sortMode.value as Number).toInt())
        return (leading + (if (sectionFields != null) sectionFields + list else list)).distinct()
    }
}
