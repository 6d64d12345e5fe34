/*
 * Drives the search screen by turning debounced query text into one database query per section
 * type, zipping the sections into a SearchResults and pushing them to a SectionedAdapterView. Each
 * query first runs with the focus flag it came with, and then, once results have been quiet for a
 * second, runs again with that flag forced off so the full limits apply. Menu, grid, selection,
 * context-menu and action handlers are registered in initialize and looked up later through
 * findHandler, for example by DeferredCall when the options menu reopens the search box. The
 * per-mode row formats built at construction decide which columns each section query loads.
 */
package app.selection.adapter


import prirelor.gmmp.R
import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.rx.android.AppExecutors
import app.dispatch2.ValueDispatcher as ModeChangeCallback
import app.dispatch2.ValueDispatcher as ModeValueCallback
import app.callbacks.PlayerCallback as TargetCallback
import app.event.AdStatusChangedEvent
import app.grid.GridRefresher
import app.viewmodel.BaseAdViewModel as ViewHandler
import app.lifecycle.AutoDisposer
import app.lifecycle.scope.LifecycleScopes as LifecycleScope
import app.grid.GridRefresher as ListViewHandler
import app.media3.MediaActions
import app.preferences.ViewModeMenuCallback as MenuUpdater
import app.preferences.ViewModeTables as ViewModes
import app.menu2.MenuHost
import app.menu2.SearchMenuController
import contextmenu.ContextMenuBehavior as MediaContextMenu
import app.menu4.SelectionActionMode
import app.menu4.MediaContextMenu as SelectionActionModeHandler
import settings.AppPreferences as PreferencesHolder
import app.query.AlbumArtistAliases
import app.query.AlbumColumn
import app.query.ArtistSearchColumn
import app.query.ComposerColumn
import app.query.GenreColumn
import query.QueryParams
import query.QueryWhereGroup
import app.query.SearchQueries
import app.query.TrackColumn
import app.query.NamedField
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import rx.MappedObservable
import rx.MappedSingle
import scope.ScopedObservable
import io.reactivex.rxjava3.core.Single as Singles
import rx.ZippedSingle
import app.rx.subjects.LatestValueSubject
import album.SearchDetails as SearchResults
import app.search.SectionResultCombiner
import app.menu.MenuUpdater as MultiSelectHandler
import app.selection.SelectionState
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel
import app.ui.menu2.ActionHandler
import app.ui.menu2.SearchAlbumActions as AlbumMenuHandler
import app.ui.menu2.FenteBexMenuHandler
import app.ui.menu2.SearchAlbumArtistActions as BookmarkMenuHandler
import app.ui.menu2.FilterTrackMenuHandler as EnqueueMenuAction
import app.ui.menu2.FilterTrackMenuHandler
import app.ui.menu2.SearchFileActions as FolderMenuAction
import app.ui.menu2.PlayMenuAction
import app.ui.menu2.PlaylistMenuAction
import app.ui.menu2.TrackMenuHandler
import app.ui.menu2.TrackSelectMenuHandler
import app.util5.AppUtils
import app.helpers.LiveDataFlows as LifecycleUtils
import app.helpers.ObservableUtils
import app.helpers.TaskHelpers
import app.widgets.ListItem
import app.widgets.WidgetTextFormats
import prirelor.gmmp.data.database.GMDatabase
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit

open class SearchViewModel(context: Context) : BasePresenter<SectionedAdapterView>(context) {

  /**
   * Holds the view mode and the row formats, and is shared with the menu, grid, selection and
   * action handlers registered in initialize.
   */
  val state = PresenterState(this)

  /**
   * Carries the latest (text, hasFocus) pair from query(); each onResume subscribes to it afresh.
   */
  private val queryRelay = LatestValueSubject<Pair<String, Boolean>>()

  /**
   * Builds twelve row formats, a header followed by one per section type, and gives every view
   * mode the same list. search() reads entry type + 1, so type 2 (albums) uses entry 3, the album
   * format, and type 10 (years) uses entry 11.
   */
  init {
    val header = ListItem(0).apply { addLine("<align=left><typeface=sans-serif><size=20>%fn%") }
    val artists = PresenterState.parseFormat(
      state.artistFormat.value,
      ListItem(0).apply { addLine("<align=left><typeface=sans-serif><size=16>%ar%") }
    )
    val albumArtists = PresenterState.parseFormat(
      state.albumArtistFormat.value,
      ListItem(0).apply { addLine("<align=left><typeface=sans-serif><size=16>%aa%") }
    )
    val albums = PresenterState.parseFormat(state.albumFormat.value, WidgetTextFormats.getArtistTextFormat(false))
    val tracks = PresenterState.parseFormat(state.trackFormat.value, WidgetTextFormats.getNowPlayingTextFormat(8, false))
    val albumTracks = PresenterState.parseFormat(state.albumTrackFormat.value, WidgetTextFormats.getNowPlayingTextFormat(8, false))
    val genres = PresenterState.parseFormat(
      state.genreFormat.value,
      ListItem(0).apply { addLine("<align=left><typeface=sans-serif><size=16>%ge%") }
    )
    val playlists = PresenterState.parseFormat(
      state.playlistFormat.value,
      ListItem(0).apply { addLine("<align=left><typeface=sans-serif><size=16>%fn%") }
    )
    val folders = PresenterState.parseFormat(
      state.folderFormat.value,
      ListItem(0).apply { addLine("<align=left><typeface=sans-serif><size=16>%fn%") }
    )
    val albumTracksAgain = PresenterState.parseFormat(state.albumTrackFormat.value, WidgetTextFormats.getNowPlayingTextFormat(8, false))
    val composers = PresenterState.parseFormat(
      state.composerFormat.value,
      ListItem(0).apply { addLine("<align=left><typeface=sans-serif><size=16>%cp%") }
    )
    val years = PresenterState.parseFormat(
      state.yearFormat.value,
      ListItem(0).apply { addLine("<align=left><typeface=sans-serif><size=16>%yr%") }
    )
    val list = listOf(
      header, artists, albumArtists, albums, tracks, albumTracks,
      genres, playlists, folders, albumTracksAgain, composers, years
    )
    for (mode in ViewModes.all) {
      state.itemsByMode[mode] = list
    }
  }

  override val layoutResId = R.layout.fragment_search

  // Runs one query per section type and zips the results together.
  private fun search(query: Pair<String, Boolean>): ZippedSingle<SearchResults> {
    // Sections are queried in this order, and SectionResultCombiner receives the same order
    // together with the zipped results.
    val sectionOrder = listOf(0, 1, 2, 9, 5, 8, 7, 4, 6, 3, 10)
    val sources = sectionOrder.map { type ->
      val text = query.first
      val limited = query.second
      val db = GMDatabase.getInstance(context)
      val conditions = SearchQueries.buildConditions(type, SearchQueries.splitQuery(type, text))
      val columns: List<NamedField> = when (type) {
        0 -> listOf(ArtistSearchColumn.ARTIST)
        1 -> listOf(AlbumArtistAliases.aliasedAlbumArtistField)
        2 -> listOf(AlbumColumn.ALBUM)
        3, 4, 8 -> listOf(TrackColumn.NAME, AlbumColumn.ALBUM, AlbumColumn.ART)
        5 -> listOf(GenreColumn.GENRE)
        9 -> listOf(ComposerColumn.COMPOSER)
        10 -> listOf(TrackColumn.YEAR)
        else -> emptyList()
      }
      // Keeps each column once, taking those that the current mode's row format shows plus those
      // the section needs; the !! relies on init having filled every mode.
      val fields = (state.itemsByMode[state.mode.pref().value]!![type + 1].fields.toMutableList() + columns).distinct()
      val where = QueryWhereGroup(conditions, "AND")
      // Section types 4 and 6 are only limited for short unfocused queries
      var limit = 1000
      if (limited) {
        if (type != 4 && type != 6) {
          limit = state.limitedCount
        }
      } else if (type != 4 && type != 6) {
        limit = state.fullCount
      } else {
        limit = if (text.length > 1) 0 else 1000
      }
      val params = QueryParams(fields, where, limit = limit)
      // Unsearchable types emit an empty section built from the query itself, so the zip keeps one
      // source per section type without touching the database.
      if (!PresenterState.searchableTypes().contains(type)) {
        MappedSingle(Singles.just(query), EmptySectionMapper)
      } else {
        SearchQueries.search(db, type, params, query)
      }
    }
    return ZippedSingle(sources, SectionResultCombiner(sectionOrder, 3))
  }

  /**
   * Returns true only for modes outside the listed set; mode 3, for example, gives false and mode
   * 10 gives true.
   */
  override fun isBrowsable(): Boolean {
    val mode = state.mode.pref().value
    val listed = when (mode) {
      18, 19,
      0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
      22, 23, 24, 25 -> true

      else -> false
    }
    return !listed
  }

  /**
   * Builds the search pipeline on every resume and disposes it at ON_PAUSE. Text is debounced for
   * 275 ms, searched on the io scheduler and shown on the main thread. After a further 1000 ms
   * with no new result, the same text is searched again and the result is handed to TargetCallback
   * on the main thread.
   */
  override fun onResume(owner: LifecycleOwner) {
    val unit = TimeUnit.MILLISECONDS
    val debounced = queryRelay.debounce(275L, unit)
    val scheduler = AppExecutors.io()
    val searched = MappedObservable(debounced.observeOn(scheduler)) { query ->
      Pair(query, search(query).blockingGet())
    }.observeOn(AppExecutors.mainThread())
    val shown = MappedObservable(searched) { result ->
      val query = result.first
      val results = result.second
      val view = view
      if (view != null) {
        view.showSections(results, state.mode.pref().value, state.itemsByMode[state.mode.pref().value])
      }
      Pair(query, results)
    }.observeOn(scheduler).debounce(1000L, unit)
    // Repeat the search without the result limits
    val full = MappedObservable(shown) { result ->
      val query = result.first
      // Reuses the text with the flag forced to false, which selects fullCount and the unfocused
      // rules for types 4 and 6.
      search(Pair(query.first, false)).blockingGet()
    }.observeOn(AppExecutors.mainThread())
    val disposer = AutoDisposer.create(LifecycleScope.untilEvent(owner, Lifecycle.Event.ON_PAUSE))
    TaskHelpers.subscribe(
      ObservableUtils.toConsumer(TargetCallback(this, 9)),
      ObservableUtils.defaultErrorConsumer(),
      ScopedObservable(full, disposer.scope)
    )
  }

  /**
   * Both the change stream and the current value of the mode preference go to dispatchers bound to
   * the lifecycle scope, so they stop with the owner.
   */
  override fun onStart(owner: LifecycleOwner) {
    val scope = LifecycleScope.ofLifecycle(owner.lifecycle)
    ObservableUtils.subscribeWith(LifecycleUtils.bindToScope(state.mode.changes(), scope), ModeChangeCallback(this, 12))
    ObservableUtils.subscribeWith(LifecycleUtils.bindToScope(state.mode.pref(), scope), ModeValueCallback(this, 12))
  }

  override fun createOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.createOptionsMenu(menu, inflater)

    // Waits 275 ms when transition animations are on, the default, and not at all when they are
    // off; then DeferredCall kind 0 reopens the search view.
    val delay = if (PreferencesHolder.get().getBoolean("uiSettings_transitionAnimations", true)) {
      275L
    } else {
      0L
    }
    AppExecutors.mainThread()
      .scheduleDirect(DeferredCall(0, this, menu), delay, TimeUnit.MILLISECONDS)
  }

  /**
   * Does nothing while no view is attached or the current mode has no stored list.
   */
  fun refreshItems() {
    val mode = state.mode.pref().value
    val view = view
    val list = state.itemsByMode[mode]
    if (view != null && list != null) {
      view.showItems(mode, list)
    }
  }

  fun query(query: String, hasFocus: Boolean) {
    queryRelay.onNext(Pair(query, hasFocus))
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: AdStatusChangedEvent) {
    if (isViewReady(view)) {
      val refresher = findHandler(ViewHandler::class, GridRefresher::class)
      refresher?.refresh()
      val searchMenuController = findHandler(MenuHost::class, SearchMenuController::class)
      if (searchMenuController != null) {
        val settings = searchMenuController.settings
        searchMenuController.onQuery(settings.query, !settings.searchFlag)
      }
    }
  }

  /**
   * Nothing is registered while no view is attached, and several handlers hold the view itself.
   * The single SelectionState is shared by the album, track and filter-track handlers, so they all
   * act on the same selection.
   */
  override fun initialize() {
    super.initialize()

    val view = view
    if (view != null) {
      val state = state
      registerItem(MenuHost::class, MenuUpdater(R.menu.menu_view_mode, state))
      registerItem(MenuHost::class, SearchMenuController(state, ::query))
      registerItem(ViewHandler::class, ListViewHandler(context, view, state))
      registerItem(ViewHandler::class, MultiSelectHandler(this, view))
      registerItem(MediaContextMenu::class, MediaContextMenu(context, R.menu.menu_search_context, ::contextMenuChooser))
      val selection = SelectionState(state)
      registerItem(ViewHandler::class, selection)
      registerItem(ActionHandler::class, AlbumMenuHandler(selection, MediaActions()))
      registerItem(ActionHandler::class, TrackMenuHandler(selection, MediaActions()))
      registerItem(ActionHandler::class, FilterTrackMenuHandler(selection, MediaActions()))
      registerItem(ActionHandler::class, PlaylistMenuAction(state))
      registerItem(ActionHandler::class, FolderMenuAction(MediaActions(), view))
      registerItem(ActionHandler::class, BookmarkMenuHandler())
      registerItem(ActionHandler::class, FenteBexMenuHandler(state))
      registerItem(ActionHandler::class, TrackSelectMenuHandler(view))
      registerItem(ActionHandler::class, PlayMenuAction(MediaActions()))
      registerItem(ActionHandler::class, EnqueueMenuAction(MediaActions()))
      registerItem(SelectionActionMode::class, SelectionActionModeHandler(R.menu.menu_search_selection, context, view))
      isViewReady(view)
    }
  }

  /**
   * Prepares a result row's menu: "play next" is left out while the play queue is empty, where it
   * would do the same as play.
   */
  private fun contextMenuChooser(item: ContextMenuObservableItem, menu: Menu) {
    if (app.event.QueueUtils.size() == 0) {
      menu.removeItem(R.id.selection_action_1)
    }
  }

  /**
   * The fragment's ViewModelProvider keeps this holder, so the same presenter survives
   * configuration changes.
   */
  class Factory : PresenterViewModel<SearchViewModel>()
}
