/*
 * Drives the artist list by turning stored sort, filter and view-mode settings into queries, flows
 * and item templates. The constructor picks a state class from the bundle's filter_type, and
 * onViewSet registers menu and action handlers against that shared state. onReset builds the row
 * and section flows once each, and onResume subscribes to the sections flow to feed the view's
 * section index. getQueryParams maps sort mode, direction and modifier to QueryParams, which a
 * FilterProvider state may reshape.
 */
package app.artistlist

import android.content.Context
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.LifecycleOwner
import app.viewmodel.BaseAdViewModel as ActionCallback
import app.ui.menu2.ActionHandler
import app.ui.menu2.FilteredArtistMenu as AlbumMenuHandler
import app.artistlist2.ArtistListState as ArtistListStateWithFilter
import app.albums2.MergeableNode
import app.filter.MediaFilter
import app.backstack.BackstackStore
import app.util5.AppUtils as IdProvider
import contextmenu.ContextMenuBehavior as ContextMenuPresenter
import app.filter.FilterProvider
import app.grid.GridRefresher as ArtistActionHandler
import app.logging.logDebug
import app.menu2.MenuHost
import app.media.Episode
import app.ui.presenter.ListPresenter
import app.ui.presenter.ListView
import query.QueryOrderBy as OrderBy
import query.QueryParams
import app.query.SortHelpers as QuerySorts
import query.QueryBuilder
import app.query.ArtistSearchColumn
import app.query.SortOrders as ColumnResolver
import app.section.SectionGrouping
import sections.SectionIndexer as SectionIndex
import app.menu4.SelectionActionMode as ActionModeCallback
import app.menu4.FilteredArtistMenuHandler as SelectionActionMode
import app.sort.SortMenuCallback as FilterMenu
import metadata.MetadataMenuHandler
import app.sortmenu.ViewModeMenuCallback2
import app.ui.base.PresenterViewModel
import app.ui.filter.FilterMenuBehavior as FilterMenuHandler
import app.util2.DataUtils
import app.util.subscribeSafe
import app.preferences.ViewModeMenuCallback
import app.preferences.ViewModeTables as ViewModes
import app.widgets.ListItem
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.util.LinkedHashSet
import java.util.Objects

class ArtistListPresenter(context: Context, bundle: Bundle) : ListPresenter<Episode, ArtistListState>(context) {

  override val layoutResId: Int = R.layout.fragment_contents_rv_fastscroll

  // A QueryOrderBy filter type gets the filtered state variant
  private val state: ArtistListState =
      (IdProvider.readFilter(bundle, "filter_type") as? MergeableNode)?.let { ArtistListStateWithFilter(this, it) }
          ?: ArtistListState(this)

  /**
   * Runs after the state property is built, so filter_type is read from the bundle a second time
   * and stored on whichever state class was chosen.
   */
  init {
    state.filterType = IdProvider.readFilter(bundle, "filter_type")
  }

  override fun getViewModel() = state

  override fun onViewSet() {
    super.onViewSet()
    val view = this.view
    // Handlers are registered only while a view is attached, since ArtistActionHandler and
    // SelectionActionMode both take that view.
    view ?: return
    registerItem<MenuHost>(ViewModeMenuCallback(R.menu.menu_view_mode, state))
    registerItem<MenuHost>(ViewModeMenuCallback2(state))
    registerItem<MenuHost>(FilterMenu(R.menu.menu_gm_sort_artist_list, state))
    registerItem<MenuHost>(
        FilterMenuHandler(
            state,
            linkedMapOf(
                1 to DataUtils.loadAudiobookSources().createSnapshot(LinkedHashSet(), null),
                2 to DataUtils.loadPodcastSources().createSnapshot(LinkedHashSet(), null))))
    registerItem<MenuHost>(MetadataMenuHandler(state.buildMetadataModel()))
    registerItem<ActionCallback>(ArtistActionHandler(context, view, state))
    val backstackStore = BackstackStore(state)
    registerItem<ActionCallback>(backstackStore)
    // Both the album menu handler and the selection action mode need filter_type in the bundle;
    // requireNonNull and !! throw a NullPointerException when it is absent.
    registerItem<ActionHandler>(
        AlbumMenuHandler(backstackStore, Objects.requireNonNull<MediaFilter>(state.filterType)))
    registerItem<ContextMenuPresenter>(
        ContextMenuPresenter(context, R.menu.menu_gm_context_artist_list, menuAdapter = ::filterMenu))
    registerItem(ActionModeCallback::class, SelectionActionMode(context, view, state.filterType!!))
  }

  override fun onReset() {
    val db =
        GMDatabase.getInstance(context.applicationContext)
    db.artistDao().run {
      // Each flow is built only while its field is null, so a repeated reset keeps the existing
      // ones. The rows use getQueryParams(false), whose sort list comes from state.buildSorts.
      if (state.dataFlow == null) {
        logDebug(
            "Refreshing artist list. sort: ${state.sortState.sortMode().value} desc: ${state.sortState.sortDescending().value}"
        )
        val queryParams = getQueryParams(false)
        ListPresenter.configureViewModel(this@ArtistListPresenter, queryArtistSorts(QueryBuilder.artistsQuery(queryParams, null)))
      }
      // The sections query uses getQueryParams(true), where the sort list is the primary part from
      // QuerySorts.makePair followed by the sort-mode column.
      if (state.sectionsFlowable == null) {
        val queryParams = getQueryParams(true)
        state.sectionsFlowable = observeAlbumArtists(QueryBuilder.artistsQuery(queryParams, null))
      }
    }
  }

  override fun showMetadata(data: List<ListItem>) {
    // Every view mode receives the same template list.
    for (layoutResId in ViewModes.allModes) state.groups[layoutResId] = data
  }

  override fun prepareLoad() {
    val useGrid = isLandscape()
    // useGrid follows orientation, so landscape checks the grid metadata preference. When one is
    // saved, the custom model fills every mode and the defaults below are skipped.
    if (state.getMetadataFlag(useGrid)) {
      showMetadata(createMetadataModels(state.currentMetadataModel.value))
      return
    }
    val title =
        listOf(ListItem(0).apply { text = "<align=left><typeface=sans-serif><size=16>%ar%" })
    val left =
        listOf(ListItem(0).apply { text = "<align=center><typeface=sans-serif><size=16>%ar%" })
    val titledMeta =
        listOf(ListItem(0).apply {
          text = "<color=white><align=left><typeface=sans-serif><size=16>%ar%"
        })
    val centered =
        listOf(ListItem(0).apply {
          text = "<color=white><align=center><typeface=sans-serif><size=16>%ar%"
        })
    // Every mode first gets the left-aligned template, then modes 8, 9, 12, 13, 16 and 17 are
    // overwritten, so the loops must keep this order. Modes 8 and 9 get white left-aligned text,
    // 16 and 17 get white centred text, and 12 and 13 get centred text with no colour tag.
    for (mode in ViewModes.allModes) state.groups[mode] = title
    for (mode in listOf(8, 9))
        state.groups[mode] = titledMeta
    for (mode in listOf(16, 17))
        state.groups[mode] = centered
    for (mode in listOf(12, 13)) state.groups[mode] = left
  }

  override fun onResume(owner: LifecycleOwner) {
    super.onResume(owner)
    val state = state
    // Identical lists are skipped, only the latest list is kept under backpressure, and each list
    // becomes a SectionIndex of item counts per group, using the sort mode read at mapping time.
    // Results arrive on the main thread and are stored as state.filter and passed to the view. The
    // subscription goes into state.subscriptions.
    state.sectionsFlowable
        ?.distinctUntilChanged()
        ?.onBackpressureLatest()
        ?.map { list ->
          SectionIndex(SectionGrouping(list, this.state.sortState.sortMode().value).eachCount())
        }
        ?.observeOn(AndroidSchedulers.mainThread())
        ?.subscribeSafe { sectionIndex ->
          state.filter = sectionIndex
          view?.setFilterState(sectionIndex)
        }
        ?.also { state.subscriptions.add(it) }
  }

  override fun onLayoutReset() {
    state.gridState.spanCount =
        when (state.viewModeState.viewMode.value) {
          // These modes use a single column. Any other mode takes the stored grid size, so mode 2
          // with viewGridSize 3 gives spanCount 3.
          0, 1, 4, 5, 6, 7, 10, 11, 14, 15, 18, 19, 20, 21, 22, 24, 25 -> 1
          else -> state.viewModeState.viewGridSize.value
        }
  }

  fun getQueryParams(isInitialQuery: Boolean): QueryParams {
    val sortModifier = state.sortState.sortModifier.value
    val sortState = state.sortState
    val sortMode = sortState.sortMode().value
    val descending = sortState.sortDescending().value
    // Sort mode 1 orders by ARTIST and mode 20 by DATE_ADDED, each resolved through the modifier
    // and given the descending flag. Any other mode leaves orderBy empty.
    val columns =
        when (sortMode) {
          1 -> listOf(ArtistSearchColumn.ARTIST)
          20 -> listOf(ArtistSearchColumn.DATE_ADDED)
          else -> null
        }
    var orderBy: List<OrderBy> =
        columns?.map { OrderBy(ColumnResolver.toSortColumn(it, sortModifier), descending) } ?: emptyList()
    val final =
        if (isInitialQuery) {
          // makePair splits orderBy into a primary list and a remainder. The sort list is primary
          // plus the mode column, so mode 20 ends with DATE_ADDED, and the remainder becomes the
          // orderBy passed on.
          val (primary, remaining) = QuerySorts.makePair(sortModifier, orderBy)
          orderBy = remaining
          primary +
              (when (state.sortState.sortMode().value) {
                1 -> listOf(ArtistSearchColumn.ARTIST)
                20 -> listOf(ArtistSearchColumn.DATE_ADDED)
                else -> null
              }
                  ?: emptyList())
        } else state.buildSorts()
    // A FilterProvider state may reshape the parameters; otherwise final, the built filter and
    // orderBy go straight into QueryParams.
    val filterProvider = state as? FilterProvider
    if (filterProvider != null) return filterProvider.filter(final, state.buildFilter(), orderBy, null)
    return QueryParams(final, state.buildFilter(), orderBy)
  }

  override fun onCreate(owner: LifecycleOwner) {
    val filterProvider = state as? FilterProvider
    if (filterProvider != null) {
      val filterState = filterProvider.getFilter()
      // A stale filter is cleared before super.onCreate runs.
      if (filterState != null && filterState.isStale()) clearState()
    }
    super.onCreate(owner)
  }

  /**
   * Holds the presenter in a ViewModel; ArtistListFragment reads its presenter field and fills it
   * when empty.
   */
  class PresenterHolder : PresenterViewModel<ArtistListPresenter>()

  fun filterMenu(item: ContextMenuObservableItem, menu: Menu) {
    /**
     * Hides the clear-filter entry when the state is not a FilterProvider. findItem may return
     * null, so the call is null-safe.
     */
    if (state !is FilterProvider)
        menu.findItem(R.id.queryFilterClear)?.setVisible(false)
  }

}
