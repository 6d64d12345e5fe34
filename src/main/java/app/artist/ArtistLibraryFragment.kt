/*
 * Presents an artist's library screen, building one shared state object from the argument bundle
 * and attaching handlers to it. The constructor fills that state with the artist, the filter, a
 * title, the pager entries and five header buttons. initialize registers the pager, tab, content,
 * floating-button, backstack and view-select handlers, then setupMenu adds the toolbar, filter,
 * header-button and action-menu handlers that fit the selected tab. onCreate binds the pager
 * entries to a refresh callback, and onStart subscribes to the cover preference, the artist's art
 * row and tab-mode changes. Every play, enqueue, playlist and tag action reads the artist and
 * filter from that state, and most also read three stored sort preferences.
 */
package app.artist

import prirelor.gmmp.R
import app.dispatch2.FabShowAction as ActionBehavior
import app.media3.MediaActions
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import app.settings.ArtSelectAction as ArtBehavior
import app.viewmodel.BaseAdViewModel as LifecycleBehavior
import app.util5.AppUtils as BundleUtils
import app.action.InvokeAction as ActionCallback
import app.functions.ActionCallback as PresenterCallback
import app.query.ArtistColumn as Column
import autodispose2.AutoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import app.coroutine.MediaUtils.Companion as Conditions
import app.ui.updates.EventHandler
import app.container.MenuLifecycleObserver as ContentBehavior
import app.event.CountEvent
import app.ui.album.TabletAlbumArtPresenter as AlbumFilterBehavior
import app.ui.album.PhoneAlbumArtPresenter as FilterBehavior
import app.helpers.LiveDataFlows as FlowObservables
import prirelor.gmmp.data.database.GMDatabase
import app.backstack.BackstackStore as StateBehavior
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.media.Episode as LibraryItem
import query.QueryParams
import app.menu2.MenuHost as MenuBehavior
import app.nav.screens.ArtistArtSelectorScreen as ToAlbumListFragmentPresenterEvent
import app.nav.screens.LibraryViewSelectScreen as ViewSelectState
import optional.Preference2
import org.greenrobot.eventbus.EventBus
import ui.pager.TabPagerPresenter as ViewPagerBehavior
import ui.pager.ItemBinder as ViewPagerTabsBehavior
import app.ui.base.HostedPresenter
import app.ui.base.PresenterViewModel as PresenterFactory
import app.albums2.GenreIdQuery as ArtistQuery
import app.albums2.MergeableNode as Query
import app.albums2.MergeableNode as QueryFilter
import app.media.controls.MediaButtonDefinition as QuickAction
import app.media.controls.MediaSessionPresenter as QuickActionBehavior
import app.helpers.LiveDataFlows as LifecycleRx
import app.actions.PlaybackHelper
import app.helpers.ObservableUtils as RxUtils
import settings.AppPreferences
import query.QueryBuilder
import ui.pager.PagerHost
import app.menu.MenuUpdater as ToolbarBehavior
import app.artist.ThemeMenuHelper as ArtistLibraryMenuBehavior
import app.actions.ResourceUtils as Strings
import app.actions.PlaylistActions as TagEditor
import viewstate.ViewStateAction as ViewSelectBehavior
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * args is a constructor parameter, not a property, so the bundle is read only while state is built
 * and later changes to it never reach the state.
 */
open class ArtistLibraryFragment(
    context: Context,
    args: Bundle
) : HostedPresenter<ArtistLibraryView>(context) {

  /**
   * Built once per instance and passed to nearly every registered handler, so they all see the
   * same artist, filter and pager state.
   */
  val state = ArtistDetailsFragment().also { currentState ->
    currentState.libraryState = BundleUtils.readArtist(args)
    // dataBinding keeps the bundle's filter as given, while the pager entries below receive a
    // query that has the filter merged in.
    currentState.dataBinding = BundleUtils.readFilter(args, "filter_type")
    // When the bundle has no "transition" key, the title is the literal "none".
    currentState.title = args.getString("transition", "none")
    // Depends on libraryState having been set two lines above, because the query is keyed by that
    // artist's id.
    val genreQuery: Query = ArtistQuery(currentState.requireLibraryState().id)
    (BundleUtils.readFilter(args, "filter_type") as? QueryFilter)?.let(genreQuery::mergeWith)
    // These defaults carry the merged query and a fixed metadata-mode int into restoreEntries,
    // which sets up the pager entries on the state.
    val defaultArgs = Bundle()
    BundleUtils.writeFilter(defaultArgs, genreQuery, "filter_type")
    defaultArgs.putInt("trackCustomMetadataMode", 12)
    PagerHost.PagerHostHelper.restoreEntries(currentState, defaultArgs)

    // Set after restoreEntries, so a tab mode that the restore wrote is replaced by 1.
    currentState.pagerState.tabMode = 1
    // Keyed by header-button view id; indexes run 0 to 4, and each button's callback is bound to
    // one of this class's action methods.
    currentState.toolbar.definitions = mapOf(
        R.id.mediaButtonPlay to QuickAction(0, R.drawable.ic_action_play, Strings.getString(R.string.action_play_all),
            ActionCallback(::onPlay), 1, 128),
        R.id.mediaButton1 to QuickAction(1, R.drawable.ic_action_playlist_add, Strings.getString(
            R.string.action_add_to_playlist), ActionCallback(::onAddToPlaylist), 1, 128),
        R.id.mediaButton2 to QuickAction(2, R.drawable.ic_action_shuffle, Strings.getString(
            R.string.action_shuffle_all), ActionCallback(::onShuffle), 1, 128),
        R.id.mediaButton3 to QuickAction(3, R.drawable.ic_action_edit, Strings.getString(
            R.string.action_tag_editor), ActionCallback(::onTagEditor), 1, 128),
        R.id.mediaButton4 to QuickAction(4, R.drawable.ic_action_enqueue, Strings.getString(
            R.string.action_enqueue_all), ActionCallback(::onEnqueue), 1, 128)
    )
  }

  /**
   * Evaluated on each access, so the layout follows the state's tab selection: album layout for
   * the second tab, track layout otherwise.
   */
  override val layoutResId
    get() = when {
      state.isSecondTabSelected() -> R.layout.content_artist_album_library
      else -> R.layout.content_artist_track_library
    }

  /**
   * All handler registration depends on a view being present; when view is null, nothing is
   * registered and setupMenu is not called.
   */
  final override fun initialize() {
    super.initialize()

    view?.let { view ->
      registerItem(LifecycleBehavior::class, ViewPagerBehavior(view, state))
      registerItem(LifecycleBehavior::class, ViewPagerTabsBehavior(view, this, view, state))
      registerItem(ContentBehavior::class, ContentBehavior(this, view, state))
      // The floating button's callback runs onShuffle; its third argument is null.
      registerItem(LifecycleBehavior::class, ActionBehavior(view, PresenterCallback<Unit> { onShuffle() }, null))
      registerItem(LifecycleBehavior::class, StateBehavior(state))
      registerItem(MenuBehavior::class, ViewSelectBehavior(ViewSelectState("viewSelectState_artistNorroLix")))

      setupMenu()
    }
  }

  /**
   * Looks handlers up by class under the lifecycle key, so it is null until setupMenu has
   * registered the filter handler matching the current tab.
   */
  open val filterPresenter: FilterBehavior?
    get() = when {
      state.isSecondTabSelected() -> findHandler(LifecycleBehavior::class,
          AlbumFilterBehavior::class)
      else -> findHandler(LifecycleBehavior::class, FilterBehavior::class)
    }

  /**
   * Open so subclasses can change the menu setup; the tab selection decides which toolbar, filter
   * and menu handlers are registered.
   */
  open fun setupMenu() {
    view?.let { view ->
      when {
        state.isSecondTabSelected() -> {
          // In album mode the toolbar gets isSingleTab, while the track branch always passes
          // false.
          registerItem(LifecycleBehavior::class, ToolbarBehavior(this, view, isSingleTab))

          registerItem(LifecycleBehavior::class, AlbumFilterBehavior(view, state, isSingleTab))
        }
        else -> {
          registerItem(LifecycleBehavior::class, ToolbarBehavior(this, view, false))

          // The art-select handler exists only in track mode, so onArtSelect is reachable only
          // there.
          registerItem(MenuBehavior::class, ArtBehavior(state, ::onArtSelect))

          registerItem(LifecycleBehavior::class, FilterBehavior(view, state, isSingleTab))
        }
      }
      // Both tab modes' layouts show the header buttons; on phones the filter hides their actions from the toolbar.
      registerItem(LifecycleBehavior::class, QuickActionBehavior(view, state))

      // One id-to-action table serves both menu resources chosen below.
      val map = mapOf(
          R.id.action_play_all to ::onPlay,
          R.id.action_play_next to ::onPlayNext,
          R.id.action_enqueue to ::onEnqueue,
          R.id.action_enqueue_shuffled to ::onEnqueueShuffled,
          R.id.action_shuffle_all to ::onShuffle,
          R.id.action_add_to_playlist to ::onAddToPlaylist,
          R.id.action_edit_tags to ::onTagEditor
      )

      registerItem(MenuBehavior::class,
          when {
            // The album menu needs both conditions; with isSingleTab false, as in this class, the
            // track menu is always chosen, e.g. second tab selected and false gives the track
            // menu.
            state.isSecondTabSelected() && isSingleTab ->
              ArtistLibraryMenuBehavior(R.menu.single_tab_album_library_action_menu, map, ::filterMenu, state)

            else -> ArtistLibraryMenuBehavior(R.menu.single_tab_track_library_action_menu, map, ::filterMenu, state)
          })
    }
  }

  /**
   * Passed to the menu handler; the filter sets up the menu first, then the shuffled-enqueue item
   * is hidden when the count is 0, and findItem's null result is tolerated when the menu lacks
   * that item.
   */
  private fun filterMenu(menu: Menu) {
    filterPresenter?.setupMenu(menu)

    if (CountEvent.getCount() == 0) {
      menu.findItem(R.id.action_enqueue_shuffled)?.isVisible = false
    }
  }

  /**
   * Copies id, description, name and date into a new item, writes it into the event's arguments
   * and posts the event on the default EventBus to whichever subscriber handles this event type.
   */
  private fun onArtSelect() {
    val event = ToAlbumListFragmentPresenterEvent()
    val filterItem = state.requireLibraryState()
    val item = LibraryItem(filterItem.id).apply {
      description = filterItem.description
      name = filterItem.name
      date = filterItem.date
    }
    BundleUtils.writeArtist(event.arguments, item)
    EventBus.getDefault().post(event)
  }

  /**
   * Unlike the other dispatching actions, passes fixed sort values instead of reading the stored
   * sort preferences.
   */
  fun onShuffle() {
    MediaActions.dispatchEpisodeAction(context, state.requireLibraryState(),
        state.requireDataBinding(), 5, 3, false, 0)
  }

  /**
   * Reads the same three preference keys as the other sort-aware actions, defaulting to 0, false
   * and 0 when unset; only the action code passed (1) differs.
   */
  private fun onPlayNext() {
    val sortMode = AppPreferences.prefs.getInt("filteredAlbumListState_sortMode", 0)
    val sortDescending = AppPreferences.prefs.getBoolean("filteredAlbumListState_isDescending", false)
    val sortByModifier = AppPreferences.prefs.getInt("filteredAlbumListState_sortModifier", 0)
    MediaActions.dispatchEpisodeAction(context, state.requireLibraryState(),
        state.requireDataBinding(),
        1, sortMode, sortDescending, sortByModifier)
  }

  /**
   * Same preference reads as onPlayNext, dispatched with action code 6.
   */
  private fun onEnqueueShuffled() {
    val sortMode = AppPreferences.prefs.getInt("filteredAlbumListState_sortMode", 0)
    val sortDescending = AppPreferences.prefs.getBoolean("filteredAlbumListState_isDescending", false)
    val sortByModifier = AppPreferences.prefs.getInt("filteredAlbumListState_sortModifier", 0)
    MediaActions.dispatchEpisodeAction(context, state.requireLibraryState(),
        state.requireDataBinding(),
        6, sortMode, sortDescending, sortByModifier)
  }

  /**
   * Entries are bound after the base onCreate, so every later change to them calls
   * onRefreshViewPagerEntries.
   */
  final override fun onCreate(lifecycle: LifecycleOwner) {
    // The screen's behaviours (toolbar menu, header picture) observe its lifecycle.
    super.onCreate(lifecycle)
    PagerHost.PagerHostHelper.bindEntries(state, lifecycle, ::onRefreshViewPagerEntries)
  }

  /**
   * Expects the pager handler from initialize to be registered; first throws if no handler has
   * exactly that class, and subclasses of it do not match.
   */
  fun onRefreshViewPagerEntries() {
    getHandlers(LifecycleBehavior::class)?.let { behaviors ->
      (behaviors.first { it.javaClass == ViewPagerBehavior::class.java } as ViewPagerBehavior)
          .populatePages(true)
    }

    // The tab strip is only shown when there is more than one page
    if (state.pagerState.viewPagerEntries.size == 1) {
      // The strip is hidden only for exactly one entry; any other count, including zero, makes it
      // visible.
      view?.tabLayout?.visibility = View.GONE
    } else {
      view?.tabLayout?.visibility = View.VISIBLE
    }
  }

  /**
   * skip(1) drops the preference's current value, so artwork is applied only when the cover
   * setting changes while the owner is started.
   */
  final override fun onStart(owner: LifecycleOwner) {
    RxUtils.subscribeWith(
        LifecycleRx.bind(state.provide().asObservable().skip(1), AndroidLifecycleScopeProvider.from(owner.lifecycle)),
        { showCover -> filterPresenter?.applyArtwork(state.requireLibraryState(), showCover as Boolean) })

    // Create the shared database instance on first use
    val database = GMDatabase.getInstance(context.applicationContext)

    // Queries only the ART column for the row whose ID equals the artist id; it runs on the io
    // scheduler, delivers on the main thread, is disposed through AutoDispose with the owner's
    // lifecycle and feeds results to an EventHandler built with this state.
    database.artistDao()
        .observeAlbumArtists(
            QueryBuilder.artistsQuery(
                QueryParams(
                    listOf(Column.ART),
                    Conditions.equalsCondition(
                        Column.ID, state.requireLibraryState().id),
                    emptyList()
                ),
                null
            )
        )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .to(AutoDispose.autoDisposable(
            AndroidLifecycleScopeProvider.from(
                owner.lifecycle)))
        .subscribe(
            RxUtils.toConsumer(
                EventHandler(4, state, this)),
            RxUtils.defaultErrorConsumer())

    // Tab mode changes are forwarded to the presenter for as long as the owner is active. The presenter sets its
    // mode-dependent parts up once, so its page is put in its own place again as a new one (with a new presenter),
    // which opens in the new mode.
    RxUtils.subscribeWith(
        FlowObservables.observe((state.tabModeLazy.value as Preference2<Int>).asObservable().skip(1), owner),
        { (owner as Fragment).run { parentFragmentManager.beginTransaction().remove(this)
            .add(id, javaClass.getDeclaredConstructor().newInstance().also { it.arguments = arguments }, tag).commit() } })
  }

  /** False here; the tablet presenter shows the artist's albums and tracks in a single tab. */
  open val isSingleTab: Boolean
    get() = false

  /**
   * Needs only the artist and filter; no sort preferences are read.
   */
  private fun onTagEditor() {
    TagEditor.openTagEditor(context, state.requireLibraryState(), state.requireDataBinding())
  }

  /**
   * Same preference reads as the other sort-aware actions, dispatched with action code 2.
   */
  private fun onEnqueue() {
    val sortMode = AppPreferences.prefs.getInt("filteredAlbumListState_sortMode", 0)
    val sortDescending = AppPreferences.prefs.getBoolean("filteredAlbumListState_isDescending", false)
    val sortByModifier = AppPreferences.prefs.getInt("filteredAlbumListState_sortModifier", 0)
    MediaActions.dispatchEpisodeAction(context, state.requireLibraryState(),
        state.requireDataBinding(),
        2, sortMode, sortDescending, sortByModifier)
  }

  /**
   * Instead of dispatching, builds an artist query from the artist, filter and sort settings and
   * hands it to the add-to-playlist flow.
   */
  private fun onAddToPlaylist() {
    val sortMode = AppPreferences.prefs.getInt("filteredAlbumListState_sortMode", 0)
    val sortDescending = AppPreferences.prefs.getBoolean("filteredAlbumListState_isDescending", false)
    val sortByModifier = AppPreferences.prefs.getInt("filteredAlbumListState_sortModifier", 0)
    PlaybackHelper.showAddToPlaylist(app.helpers.MediaQueries.queryArtists(state.requireLibraryState(), context,
        state.requireDataBinding(),
        sortMode, sortDescending, sortByModifier))
  }

  /**
   * Same preference reads as the other sort-aware actions, dispatched with action code 0.
   */
  private fun onPlay() {
    val sortMode = AppPreferences.prefs.getInt("filteredAlbumListState_sortMode", 0)
    val sortDescending = AppPreferences.prefs.getBoolean("filteredAlbumListState_isDescending", false)
    val sortByModifier = AppPreferences.prefs.getInt("filteredAlbumListState_sortModifier", 0)
    MediaActions.dispatchEpisodeAction(context, state.requireLibraryState(),
        state.requireDataBinding(),
        0, sortMode, sortDescending, sortByModifier)
  }

  /**
   * Adds no members; all creation behaviour comes from PresenterFactory, parameterised with this
   * class.
   */
  class Factory : PresenterFactory<ArtistLibraryFragment>()
}
