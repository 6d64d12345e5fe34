package app.artistlist

import android.content.Context
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.LifecycleOwner
import androidx.room.Room
import app.functions.ActionCallback
import app.ui.menu2.ActionHandler
import app.menu4.AlbumMenuHandler
import app.artistlist.filtered.ArtistListStateWithFilter
import app.backstack.BackstackStore
import provider.IdProvider
import app.contextmenu.ContextMenuPresenter
import app.database.schema.Migrations
import query.QueryOrderBy
import app.filter.FilterProvider
import app.filter.active.ActiveFilters
import app.grid.ArtistActionHandler
import app.logging.logDebug
import app.menu2.MenuHost
import app.media.Episode
import app.presenter.BaseListPresenter
import app.ui.presenter.ListView
import app.query.OrderBy
import query.QueryParams
import app.query.alias.QuerySorts
import query.QueryBuilder
import app.query.ArtistSearchColumn
import app.query.sort.ColumnResolver
import app.query.toQuery
import app.section.SectionGrouping
import app.section.index.SectionIndex
import app.selection.ActionModeCallback
import app.menu4.SelectionActionMode
import app.sort.FilterMenu
import app.sortmenu.ViewModeMenuCallback2
import app.state.AppState
import app.ui.base.PresenterViewModel
import app.ui.filter.FilterMenuHandler
import app.util.subscribeSafe
import app.preferences.ViewModeMenuCallback
import app.viewmode.ViewModes
import app.widgets.ListItem
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.util.LinkedHashSet
import java.util.Objects

/**
 * Presenter for the artist list. The bundle's "filter_type" picks the filtered state variant when
 * it is a QueryOrderBy.
 */
class ArtistListPresenter(context: Context, bundle: Bundle) : BaseListPresenter(context) {

  override val layoutResId: Int = R.layout.fragment_recycler

  // A QueryOrderBy filter type gets the filtered state variant
  override val state: ArtistListState =
      (IdProvider.read(bundle, "filter_type") as? QueryOrderBy)?.let { ArtistListStateWithFilter(this, it) }
          ?: ArtistListState(this)

  /**
   * filterType must be non-null by onViewSet, which applies requireNonNull and !! to it and throws
   * otherwise.
   */
  init {
    state.filterType = IdProvider.read(bundle, "filter_type")
  }

  override fun onViewSet() {
    super.onViewSet()
    // Nothing is registered while no ListView is attached.
    val view = view as ListView<Episode>?
    view ?: return
    registerItem<MenuHost>(ViewModeMenuCallback(R.menu.menu_viewmode, state))
    registerItem<MenuHost>(ViewModeMenuCallback2(state))
    registerItem<MenuHost>(FilterMenu(R.menu.menu_artist_filter, state))
    registerItem<MenuHost>(
        FilterMenuHandler(
            state,
            linkedMapOf(
                1 to QueryBuilder.artists().build(LinkedHashSet(), null),
                2 to QueryBuilder.albumArtists().build(LinkedHashSet(), null))))
    registerItem<MenuHost>(ViewModeMenuCallback2(state.buildMetadataModel()))
    registerItem<ActionCallback>(ArtistActionHandler(context, view, state))
    // The same BackstackStore instance is both a registered callback and the AlbumMenuHandler's
    // store.
    val backstackStore = BackstackStore(state)
    registerItem<ActionCallback>(backstackStore)
    registerItem<ActionHandler>(
        AlbumMenuHandler(backstackStore, Objects.requireNonNull(state.filterType)))
    registerItem<ContextMenuPresenter>(
        ContextMenuPresenter(context, R.menu.menu_artist_list, menuCallback = ::filterMenu))
    registerItem<ActionModeCallback>(SelectionActionMode(context, view, state.filterType!!))
  }

  /**
   * Reuses the shared database, or builds it with both migrations on first use and caches it.
   */
  override fun onReset() {
    val db =
        GMDatabase.instance
            ?: Room.databaseBuilder(context.applicationContext, GMDatabase::class.java, "gmml.db")
                .apply {
                  // Room fails to open an older database file that has no migration path to the
                  // current version.
                  addMigrations(Migrations.migration0To9)
                  addMigrations(Migrations.migration9To22)
                }
                .build()
                .also { GMDatabase.instance = it }
    db.artistDao().run {
      // Each query starts only once per state. A disposable or flowable left from an earlier reset
      // is kept.
      if (state.itemsDisposable == null) {
        logDebug(
            "Refreshing artist list. sort: ${state.sortState.sortMode().value} desc: ${state.sortState.sortDescending().value}"
        )
        // false takes sorts from state.buildSorts. The section query below passes true for
        // alias-resolved sorts.
        val queryParams = getQueryParams(false)
        setItemsFromQuery(queryArtistSorts(queryParams.toQuery(null)))
      }
      if (state.sectionsFlowable == null) {
        val queryParams = getQueryParams(true)
        state.sectionsFlowable = observeAlbumArtists(queryParams.toQuery(null))
      }
    }
  }

  override fun showMetadata(data: List<ListItem>) {
    for (layoutResId in ViewModes.metadataModes) state.items[layoutResId] = data
  }

  /**
   * When metadata is enabled for this layout, its model replaces the fixed per-mode templates
   * below.
   */
  override fun prepareLoad() {
    val useGrid = useGrid
    if (state.getMetadataFlag(useGrid)) {
      showMetadata(buildMetadata(state.currentMetadataModel.value))
      return
    }
    // The templates differ only in colour and alignment. List modes are left-aligned, 12 and 13
    // centred, 8 and 9 white left-aligned, 16 and 17 white centred.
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
    for (mode in ViewModes.listModes) state.items[mode] = title
    for (mode in listOf(8, 9))
        state.items[mode] = titledMeta
    for (mode in listOf(16, 17))
        state.items[mode] = centered
    for (mode in listOf(12, 13)) state.items[mode] = left
  }

  /**
   * Does nothing until onReset has set sectionsFlowable. onBackpressureLatest keeps only the
   * newest list, so a burst of updates builds one index.
   */
  override fun onResume(owner: LifecycleOwner) {
    super.onResume(owner)
    val state = state
    state.sectionsFlowable
        ?.map(AppState.listMapper)
        ?.onBackpressureLatest()
        ?.map { list ->
          SectionIndex(SectionGrouping(list, this.state.sortState.sortMode().value).eachCount())
        }
        ?.observeOn(AndroidSchedulers.mainThread())
        ?.subscribeSafe { sectionIndex ->
          state.sectionIndex = sectionIndex
          // The index is assigned on the main thread before the notification, so listeners read
          // the new value.
          onSectionIndexChanged()
        }
        ?.also { state.subscriptions.add(it) }
  }

  /**
   * The listed view modes get a single span, and every other mode uses the stored grid size.
   */
  override fun buildLayoutIds() {
    state.gridState.spanCount =
        when (state.viewModeState.viewMode().value) {
          0, 1, 4, 5, 6, 7, 10, 11, 14, 15, 18, 19, 20, 21, 22, 24, 25 -> 1
          else -> state.viewModeState.gridSize().value
        }
  }

  /**
   * With isInitialQuery, sorts are the aliased primary fields plus the sort-mode column, and
   * orderBy keeps only what aliasing left. Example: mode 1, descending, orders ARTIST descending.
   */
  fun getQueryParams(isInitialQuery: Boolean): QueryParams {
    val sortModifier = state.sortState.sortModifier().value
    val sortState = state.sortState
    val sortMode = sortState.sortMode().value
    val descending = sortState.sortDescending().value
    val columns =
        when (sortMode) {
          1 -> listOf(ArtistSearchColumn.ARTIST)
          20 -> listOf(ArtistSearchColumn.DATE_ADDED)
          else -> null
        }
    // Only sort modes 1 and 20 produce an order-by column. Other modes give an empty list.
    var orderBy: List<OrderBy> =
        columns?.map { OrderBy(ColumnResolver.resolve(it, sortModifier), descending) } ?: emptyList()
    val final =
        if (isInitialQuery) {
          val (primary, remaining) = QuerySorts.resolveAliasedField(sortModifier, orderBy)
          orderBy = remaining
          primary +
              (when (state.sortState.sortMode().value) {
                1 -> listOf(ArtistSearchColumn.ARTIST)
                20 -> listOf(ArtistSearchColumn.DATE_ADDED)
                else -> null
              }
                  ?: emptyList())
        } else state.buildSorts()
    // A filtering state builds its own params. Otherwise sorts, filter and orderBy are passed as
    // they are.
    val filterProvider = state as? FilterProvider
    if (filterProvider != null) return filterProvider.buildQueryParams(final, state.filter(), orderBy, null)
    return QueryParams(final, state.filter(), orderBy)
  }

  /**
   * A stale filter range is cleared before super.onCreate, so the base setup never sees it.
   */
  override fun onCreate(owner: LifecycleOwner) {
    val filterProvider = state as? FilterProvider
    if (filterProvider != null) {
      val filterState = filterProvider.filterState()
      if (filterState != null && filterState.isStale()) clearRange()
    }
    super.onCreate(owner)
  }

  class PresenterHolder : PresenterViewModel<ArtistListPresenter>()

  /**
   * Hides the clear-filter item while no filter is active. findItem returns null if the menu lacks
   * it.
   */
  fun filterMenu(item: ContextMenuObservableItem, menu: Menu) {
    if (ActiveFilters.count() == 0)
        menu.findItem(R.id.queryFilterClear)?.setVisible(false)
  }

}
