/*
 * Drives the playlist editor. It reads the playlist id, file path and display name from the
 * arguments, then loads the playlist file's entries as a paged list through an Rx pipeline. Pages,
 * column metadata and menu handlers are pushed to PlaylistView. All mutable data lives in
 * PlaylistDetailsPrefs; edits such as remove or move change the file's entry list, set isEnabled,
 * and can invalidate the latest data source so paging reloads. onStart wires preference observers,
 * creates the adapter and then reloads and observes the data, while initialize registers the menu,
 * ad and action handlers once a view exists.
 */
package app.playlist

import app.media.Playlist
import app.files.FileEntry
import app.files.SizedLocalFile as FileItem
import media.playlist.PlaylistDataSourceFactory
import media.playlist.Playlist as PlaylistFile
import media.playlist.PlaylistFileDataSourceState as PlaylistFileLoader
import androidx.paging.PagedList
import androidx.paging.RxPagedListBuilder
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.schedulers.Schedulers
import app.logging.logDebug
import app.util3.DebugLog
import app.media3.MediaActions.Companion.hasPreference
import app.rx.RxUtils.errorConsumer
import app.helpers.ObservableUtils.subscribeWith
import app.helpers.ObservableUtils.toConsumer
import app.helpers.LiveDataFlows.observe as toObservable
import app.helpers.LiveDataFlows.observeFlow
import app.event.AdStatusChangedEvent
import app.event.AlertDialogEvent
import app.event.CurrentTrackEvent as SelectionEvent
import dialogs.ConfirmAction
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel
import recycler.ItemEditListener
import app.selection.PathLoader
import app.selection.SelectionOwner
import app.ui.base.SelectionHost
import app.player3.ContextProvider
import app.preferences.ViewModeMenuCallback
import app.preferences.ViewModeTables
import app.sort.SortMenuCallback
import metadata.MetadataMenuHandler
import app.nav.screens.MetadataSelectPage
import app.menu2.MenuBinding
import app.menu2.MenuHost
import playlistmenu.PlaylistMenuCallback
import handlers.PlaylistAdHandler
import app.ui.menu.HelpMenuProvider
import app.ui.menu2.ActionHandler
import app.ui.menu2.TrackMenuAction
import app.menu.MenuUpdater
import fab.FabHandler
import contextmenu.ContextMenuBehavior as SearchMenuBinding
import app.menu4.QueueContextMenu
import app.menu4.SelectionActionMode
import app.viewmodel.BaseAdViewModel as AdView
import app.ads.view.AdPlacementView
import app.text.TagFormatter
import app.widgets.ListItem
import app.widgets.WidgetTextFormats as ListItemFactory
import app.device.DeviceInfo

import android.content.Context
import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import prirelor.gmmp.R

import org.greenrobot.eventbus.Subscribe

import org.greenrobot.eventbus.ThreadMode

import java.io.File
import org.greenrobot.eventbus.EventBus
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.internal.functions.Functions
import autodispose2.autoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber

open class PlaylistDetailsPresenter(
    context: Context,
    bundle: Bundle
) : BasePresenter<PlaylistView>(context), ItemEditListener, SelectionOwner {

  /**
   * The presenter passes itself into the prefs it owns; the menu callbacks and handlers registered
   * in initialize receive this same object.
   */
  @JvmField val state = PlaylistDetailsPrefs(this)

  init {
    val s = state
    // A missing id falls back to -1; the file path and the display name come from their own
    // argument keys.
    val playlist = Playlist(bundle.getLong("_id", -1L))
    val filepath = bundle.getString("playlist_file_uri", "")
    playlist.name = bundle.getString("playlist_file_display_name", "")
    s.mediaPlaylist = playlist
    val file = File(filepath)
    s.playlistFile = PlaylistFile(FileEntry(file, null))
    // When the enqueue-all preference is on, sort order 9 in ascending order is forced before any
    // data loads.
    if (s.getEnqueueAllState().value) {
      s.sortOrder = 9
      s.isDescending = false
    }
  }

  override val layoutResId: Int = R.layout.fragment_playlist_editor

  override fun onItemRemoved(position: Int) {
    removeAtAndRefresh(position)
  }

  /**
   * Builds a fresh paged pipeline with 50 items per page: pages are fetched on the io scheduler
   * and delivered on the main thread. LATEST backpressure keeps only the newest list when the
   * consumer lags. The factory is kept so that edits and sort changes can reach its latest source.
   * This must run before observeData, which does nothing while the flowable is null.
   */
  fun reloadData() {
    val s = state
    s.pagedFlowable = null
    val applicationContext = context.applicationContext
    val loader = PlaylistFileLoader(s.playlistFile)
    val factory = PlaylistDataSourceFactory(applicationContext, loader, s.sortOrder, s.isDescending)
    val configBuilder = PagedList.Config.Builder()
    configBuilder.setPageSize(50)
    val config = configBuilder.build()
    val builder = RxPagedListBuilder(factory, config)
    val ioScheduler = Schedulers.io()
    builder.setFetchScheduler(ioScheduler)
    val mainScheduler = AndroidSchedulers.mainThread()
    builder.setNotifyScheduler(mainScheduler)
    s.pagedFlowable = builder.buildObservable().toFlowable(BackpressureStrategy.LATEST)
    s.dataSourceFactory = factory
  }

  fun observeData(owner: LifecycleOwner) {
    val s = state
    val flowable = s.pagedFlowable
    if (flowable != null) {
      // The ArrayList snapshot is taken before the switch to the main thread; the background
      // SelectionEvent handler reads it.
      val observable = flowable.subscribeOn(Schedulers.io())
          .doOnNext { list -> s.items = ArrayList(list) }
          .observeOn(AndroidSchedulers.mainThread())
      // The subscription ends when the owner pauses, so each later onStart or ad event has to
      // subscribe again.
      val converter = AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_PAUSE)
      val onNext = toConsumer { list: PagedList<FileItem> -> view?.submitItems(list) }
      val onError = errorConsumer()
      val scoped = observable.autoDispose(converter)
      // RequestMax asks for an unbounded number of items, and errors go to the shared error
      // consumer.
      scoped.subscribe(LambdaSubscriber(onNext, onError, Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE))
    }
  }

  /**
   * Sends nothing when the current view mode has no column list; in this class only modes in
   * LAYOUT_MODES_B get entries.
   */
  fun onViewModeChanged() {
    val s = state
    val viewMode = s.viewModePref.currentPage().value
    val presenterView = view
    val items = s.listenersByType[viewMode]
    if (presenterView != null && items != null) {
      presenterView.updateRange(viewMode, s.gridSize.value, items)
    }
  }

  /**
   * An out-of-range position is logged and swallowed, and isEnabled stays unchanged. The latest
   * source is still invalidated for any non-null position, while a null position does nothing at
   * all.
   */
  fun removeAtAndRefresh(position: Int?) {
    val s = state
    if (position != null) {
      try {
        s.playlistFile.entries.removeAt(position)
        s.isEnabled = true
      } catch (e: Throwable) {
        DebugLog.logError("safeRun", e.message, e)
      }
    }
    if (position != null) {
      val factory = s.dataSourceFactory
      factory?.latestSource?.invalidate()
    }
  }

  /**
   * Writes the playlist file and clears isEnabled, which edits set to true.
   */
  fun onSaveSelected() {
    val s = state
    logDebug(this, "Saving " + s.mediaPlaylist.name)
    s.playlistFile.save()
    s.isEnabled = false
  }

  fun onRemoveDuplicatesSelected() {
    // Only posts the confirmation dialog; the confirm action gets this presenter.
    EventBus.getDefault().post(AlertDialogEvent(getString(R.string.delete_playlist_title),
        getString(R.string.delete_playlist_text),
        getString(R.string.delete),
        ConfirmAction(this), getString(R.string.cancel)))
  }

  /**
   * The same two-item list is shared by every mode in LAYOUT_MODES_B.
   */
  fun setColumnPair(metaA: ListItem, metaB: ListItem) {
    val s = state
    for (mode in ViewModeTables.LAYOUT_MODES_B) {
      s.listenersByType[mode] = listOf(metaA, metaB)
    }
  }

  override fun getDelegate(): PathLoader? {
    return view
  }

  /**
   * The title is shown again each time the observers pause, after the base class has run.
   */
  override fun pauseObservers() {
    super.pauseObservers()
    val presenterView = view
    if (presenterView != null) {
      presenterView.showTitle(state.mediaPlaylist.name)
    }
  }

  /**
   * Without a stored metadata model for the current orientation, both columns use the built-in
   * now-playing format, first with the flag false and then true. Otherwise both columns are built
   * from the stored model's value with the same two flags.
   */
  fun loadDefaultColumns() {
    val hasModel = hasPreference("playlistDetailsState_metadataModel", isLandscape())
    val s = state
    if (!hasModel) {
      val items = listOf(ListItemFactory.getNowPlayingTextFormat(8, false), ListItemFactory.getNowPlayingTextFormat(8, true))
      for (mode in ViewModeTables.LAYOUT_MODES_B) {
        s.listenersByType[mode] = items
      }
      return
    }
    val header = ListItem(8)
    header.setMetadata(s.metadataModel.value, false)
    val entry = ListItem(8)
    entry.setMetadata(s.metadataModel.value, true)
    setColumnPair(header, entry)
  }

  /**
   * List modes register QueueContextMenu only when none is registered yet; other modes remove it.
   * Nothing happens without a view.
   */
  fun refreshOptionsMenu() {
    val presenter = view
    if (presenter != null) {
      val s = state
      if (ViewModeTables.isListMode(s.viewModePref.currentPage().value)) {
        val menu = getHandlers(SelectionActionMode::class)
        if (menu == null || menu.isEmpty()) {
          registerItem(SelectionActionMode::class,
              QueueContextMenu(context, presenter, s))
          return
        }
      } else {
        itemsByType.remove(SelectionActionMode::class)
      }
    }
  }

  /**
   * The sort mode and direction are written to the factory for future sources and to the current
   * source, and then the current source is invalidated so paging reloads with them. Before
   * reloadData has stored a factory, this does nothing.
   */
  fun applyMetadataSettings() {
    val s = state
    val factory = s.dataSourceFactory
    if (factory != null) {
      val sort = s.sortModePref
      val order = sort.sortMode.value
      val descending = sort.sortDescending.value
      factory.reorder = descending
      factory.type = order
      val dataSource = factory.latestSource
      if (dataSource != null) {
        dataSource.reorder = descending
        dataSource.type = order
      }
      dataSource?.invalidate()
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: AdStatusChangedEvent) {
    // Only when applyAction accepts the view: the ad placement reloads, the adapter is rebound,
    // and the data pipeline is rebuilt and resubscribed if a lifecycle owner exists.
    if (applyAction(view)) {
      val ad = findHandler(AdView::class, AdPlacementView::class)
      ad?.loadPlacement()

      view?.refresh()
      reloadData()
      val owner = lifecycleOwner
      if (owner != null) {
        observeData(owner)
      }
    }
  }

  /**
   * Runs off the main thread and finds the current track's index in the snapshot that observeData
   * stores.
   */
  @Subscribe(threadMode = ThreadMode.BACKGROUND)
  fun onEvent(event: SelectionEvent) {
    val items = state.items
    if (items != null) {
      SelectionOwner.ListPositionHelper.notifyIndexOf(this, items as List<FileItem>, event.currentTrack)
    }
  }

  /**
   * These subscriptions are scoped to the owner's lifecycle. The adapter is set up before data
   * reloads; the reloaded list is observed until the owner pauses. The metadata model is followed
   * from each start (back from the page's Select metadata page too), before the columns go to the view.
   */
  override fun onStart(owner: LifecycleOwner) {
    // These subscriptions follow the owner's lifecycle, so those made in onStart end when the
    // owner stops.
    val scope = AndroidLifecycleScopeProvider.from(owner.lifecycle)
    val s = state
    // Each change of the metadata model rebuilds the columns and then pushes them for the current
    // view mode.
    subscribeWith(observeFlow(s.metadataModel, owner)) {
      loadDefaultColumns()
      onViewModeChanged()
    }
    subscribeWith(toObservable(s.viewModePref.changes, scope)) { onViewModeChanged() }
    val viewModePref = s.viewModePref
    subscribeWith(toObservable(viewModePref.currentPage(), scope)) { refreshOptionsMenu() }
    val sortModePref = s.sortModePref
    subscribeWith(toObservable(sortModePref.sortMode, scope)) { applyMetadataSettings() }
    subscribeWith(toObservable(sortModePref.sortDescending, scope)) { applyMetadataSettings() }

    // Creates the adapter before the data reloads, so submitItems has an adapter when the first
    // page arrives.
    view?.insertGroup(viewModePref.currentPage().value, s.listenersByType[viewModePref.currentPage().value])

    view?.loadItems(scope, "mainColorAccent")

    reloadData()
    observeData(owner)
  }

  override fun onStop(owner: LifecycleOwner) {
    super.onStop(owner)
    val s = state
    // Saves automatically only when enqueue-all is on and the file has unsaved edits or its saved
    // flag is set.
    if ((s.isEnabled || s.playlistFile.saved) && s.getEnqueueAllState().value) {
      onSaveSelected()
    }
  }

  override fun onResume(owner: LifecycleOwner) {
    // Columns are rebuilt before the base class resumes.
    loadDefaultColumns()
    super.onResume(owner)
  }

  override fun initialize() {
    super.initialize()
    val playlistPresenterView = view

    // Handlers are registered only while a view is attached; the options menu and applyAction run
    // after all handlers exist.
    playlistPresenterView?.let {
      val s = state
      registerItem(MenuHost::class, ViewModeMenuCallback(R.menu.menu_view_mode, s))
      registerItem(MenuHost::class, SortMenuCallback(R.menu.menu_sort_playlist, s))

      val tags = TagFormatter.filterSupported(setOf("%ar%", "%aa%", "%al%", "%ps%", "%yr%", "%ge%",
          "%dn%", "%ra%", "%tr%", "%tn%", "%fn%", "%fp%", "%ext%", "%fo%", "%du%", "%br%", "%sr%", "%ch%",
          "%co%", "%cp%")).toTypedArray()
      val id = MetadataSelectPage("playlistDetailsState_metadataModel",
          15, R.string.default_metadata_format,
          "playlistDetailsState_metadataCategoryIndex",
          tags, "/gmmp/custom_playlist_details_metadata.json")
      registerItem(MenuHost::class, MetadataMenuHandler(id))

      // Toolbar action ids mapped to their handlers
      val callbacks = mapOf(
          R.id.menu_delete_playlist to ::onRemoveDuplicatesSelected,
          R.id.menu_save to ::onSaveSelected
      )
      registerItem(MenuHost::class, MenuBinding(R.menu.menu_playlist_contents, callbacks, null))
      registerItem(MenuHost::class, PlaylistMenuCallback(s))
      registerItem(MenuHost::class, HelpMenuProvider(context,
          "https://docs.example/p/help-playlists.html"))
      registerItem(AdView::class, PlaylistAdHandler(context, playlistPresenterView, s, this, true))
      // Removal from the row menu goes through removeAtAndRefresh, so the file entry is dropped
      // and paging reloads.
      registerItem(ActionHandler::class, TrackMenuAction(s, playlistPresenterView as ContextProvider,
          RemoveAtAction { removeAtAndRefresh(it as Int?) }))
      registerItem(AdView::class, MenuUpdater(this, playlistPresenterView))
      registerItem(AdView::class, FabHandler(playlistPresenterView))

      registerItem(SearchMenuBinding::class, SearchMenuBinding(context, R.menu.menu_search_playlist))

      refreshOptionsMenu()

      applyAction(playlistPresenterView)
    }
  }

  /**
   * Moves the entry by removing it and inserting it at the target index. For example, moving index
   * 0 to 2 in [a,b,c,d] gives [b,c,a,d]. The move also marks the playlist as edited.
   */
  override fun onItemMoved(from: Int, to: Int) {
    val s = state
    val entries = s.playlistFile.entries
    entries.add(to, entries.removeAt(from))
    s.isEnabled = true
    val sort = s.sortModePref
    // When the sort mode is anything but 9, it is set to 33 and the method returns without
    // invalidating the source here.
    if (sort.sortMode.value != 9) {
      sort.sortMode.value = 33
      return
    }
    val factory = s.dataSourceFactory
    factory?.latestSource?.invalidate()
  }

  /** Pushes the current view mode's columns to the view (after the row text lines changed). */
  fun dispatchSelectedList() = onViewModeChanged()

  /** Observes the track list until the owner pauses (see observeData). */
  fun subscribeUntilPause(owner: LifecycleOwner) = observeData(owner)

  /**
   * Holds the presenter so that PlaylistDetailsFragment can reuse it across recreation.
   */
  class ViewModel : PresenterViewModel<PlaylistDetailsPresenter>()
}
