/*
 * Builds the detail screen for one composer: the constructor turns the launch bundle into a
 * ComposerDetailsState that every handler registered later shares. initialize attaches the tab
 * pager, menu bindings, item binder and layout handlers to the view, adding a
 * MediaSessionPresenter only in grid layout. The play, play-next, enqueue, synced-queue and
 * add-to-playlist commands each read the same three saved sort preferences and forward them, with
 * the composer and filter, to MediaActions or PlaybackHelper. onCreate fills the pager once its
 * entries bind and hides the tab strip when only one page exists, and onStart posts a
 * ReloadPageEvent whenever the layout style changes.
 */
package app.composer

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.LayoutRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import prirelor.gmmp.R
import app.action.InvokeAction
import app.actions.MediaMapper
import app.actions.PlaybackHelper
import app.actions.PlaylistActions
import app.albums2.MergeableNode
import app.albums2.TrackIdQuery
import app.callbacks.PlayerCallback
import app.util5.readFilter
import app.util5.AppUtils.writeFilter
import app.container.MenuLifecycleObserver
import app.dispatch2.FabShowAction
import app.event.CountEvent
import app.helpers.LiveDataFlows
import app.helpers.MediaQueries.queryGenres
import app.helpers.ObservableUtils
import app.media.Folder
import app.media.controls.MediaSessionPresenter
import app.media3.MediaActions
import app.menu.MenuUpdater
import app.menu2.MenuBinding
import app.menu2.MenuHost as MenuItemHandler
import app.nav.screens.LibraryViewSelectScreen
import settings.AppPreferences
import app.ui.actions.PlaylistAddHandler
import app.viewmodel.BaseAdViewModel
import app.ui.base.HostedPresenter
import app.ui.base.PresenterViewModel
import selection.SelectionBinding as MenuHolderBinding
import ui.pager.ItemBinder
import ui.pager.PagerHost
import ui.pager.TabPagerPresenter
import viewstate.ViewStateAction
import app.work.ViewStateAction as LayoutStyleAction
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import prirelor.gmmp.ui.main.ReloadPageEvent

open class ComposerDetailsFragment(context: Context, bundle: Bundle) :
  HostedPresenter<PanelView>(context) {

  /**
   * Created before init runs, so the constructor can fill it; the same instance is handed to every
   * presenter, binder and menu handler registered in initialize.
   */
  val state = ComposerDetailsState()

  init {
    // A bundle without "_id" yields a composer with id -1.
    val composer = Folder(bundle.getLong("_id", -1L))

    composer.name = bundle.getString("composer", "")

    state.composer = composer
    // filter and composer are lateinit in the state, so both must be set here before any menu or
    // media-button action can run.
    state.filter = bundle.readFilter("filter_type")

    bundle.getString("transition", "none")

    // Starts from a query on the composer's id and merges the launch filter into it only when that
    // filter is a MergeableNode; any other filter leaves the query scoped to the composer alone.
    val filter = TrackIdQuery(state.composer.id).apply {
      val mediaFilter = bundle.readFilter("filter_type")

      if (mediaFilter is MergeableNode) {
        mergeWith(mediaFilter)
      }
    }

    // A fresh bundle carries the merged query under the same "filter_type" key and is passed with
    // the state to restoreEntries, so pager entries see the composer-scoped filter rather than the
    // raw launch bundle.
    Bundle().apply {
      writeFilter(this, filter, "filter_type")

      PagerHost.PagerHostHelper.restoreEntries(state, this)
    }

    state.pagerState.tabMode = TabLayout.MODE_FIXED

    // MediaButtons
    state.menuHolder.definitions = MediaMapper.buildIdMap(
      arrayListOf(
        InvokeAction { onPlay(this) },
        InvokeAction { onPlayNext(this) },
        InvokeAction { onEnqueue(this) },
        InvokeAction { onShuffle() },
        InvokeAction { onAddToPlaylist(this) },
        InvokeAction {
          // The last media-button action opens the tag editor for the composer with the current
          // filter.
          PlaylistActions.openTagEditor(this@ComposerDetailsFragment.context, state.composer, state.filter)
        }
      ),
      listOf(
        58,
        59,
        60,
        61,
        22,
        21
      )
    ) as Map<Int, app.media.controls.MediaButtonDefinition>
  }

  /**
   * After the base class pauses, the panel is expanded using canSelect, and a pager with exactly
   * one entry hides its tab strip.
   */
  final override fun pauseObservers() {
    super.pauseObservers()

    view?.apply {
      setPanelExpanded(state.composer, canSelect)

      if (state.pagerState.viewPagerEntries.size == 1) {
        tabsView.visibility = View.GONE
      }
    }
  }

  /**
   * True only while the presenter is not active; open so subclasses can change when selection is
   * allowed.
   */
  open val canSelect: Boolean
    get() = !active

  /**
   * The layout-style preference defaults to 2, so a screen whose style was never changed opens in
   * grid layout.
   */
  val isGridLayout: Boolean
    get() = state.layoutStyle.value == 2

  /**
   * Unlike the other playback commands, shuffle reads no sort preferences and passes fixed
   * arguments.
   */
  private fun onShuffle() {
    MediaActions.dispatchPodcastAction(
      context,
      state.composer,
      state.filter,
      5,
      3,
      false,
      0
    )
  }

  /**
   * Runs as the MenuBinding callback. The synced-queue item is hidden while CountEvent reports
   * zero. When active in grid layout, five items are pinned to the action bar; when inactive, six
   * items are shown in list layout and hidden in grid layout.
   */
  open fun filterMenu(menu: Menu) {
    if (CountEvent.getCount() == 0) {
      menu.findItem(R.id.queue_synced)?.isVisible = false
    }

    if (active) {
      if (isGridLayout) {
        menu.findItem(R.id.play_selection)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.findItem(R.id.queue_selection)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.findItem(R.id.shuffle_selection)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.findItem(R.id.play_all)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.findItem(R.id.action_sort)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
      }
    } else {
      menu.findItem(R.id.play_selection)?.isVisible = !isGridLayout

      menu.findItem(R.id.play_next)?.isVisible = !isGridLayout

      menu.findItem(R.id.queue_selection)?.isVisible = !isGridLayout

      menu.findItem(R.id.shuffle_selection)?.isVisible = !isGridLayout

      menu.findItem(R.id.play_all)?.isVisible = !isGridLayout

      menu.findItem(R.id.edit_tags)?.isVisible = !isGridLayout
    }
  }

  final override fun onCreate(owner: LifecycleOwner) {
    super.onCreate(owner)
    // `first` throws if no TabPagerPresenter was registered under BaseAdViewModel, so this
    // callback relies on initialize having registered one before entries bind.
    PagerHost.PagerHostHelper.bindEntries(state, owner) {
      (getHandlers(BaseAdViewModel::class)
        ?.first { it.javaClass == TabPagerPresenter::class.java } as TabPagerPresenter?)
        ?.populatePages(true)

      // Visibility is set both ways because the entry count can change between bindings.
      if (state.pagerState.viewPagerEntries.size == 1) {
        view?.tabsView?.visibility = View.GONE
      } else {
        view?.tabsView?.visibility = View.VISIBLE
      }
    }
  }

  final override fun onStart(owner: LifecycleOwner) {
    // skip(1) drops the first emission, so only later layout-style changes post a ReloadPageEvent.
    ObservableUtils.subscribeWith(LiveDataFlows.observe(state.layoutStyle.asObservable().skip(1), owner)) {
      EventBus.getDefault().post(ReloadPageEvent()) }
  }

  @get:LayoutRes
  override val layoutResId: Int
    get() = if (isGridLayout) {
      R.layout.composer_details_grid
    } else {
      R.layout.composer_details
    }

  /**
   * The grid check at the end is made once, so a MediaSessionPresenter exists only if grid layout
   * was selected when this ran.
   */
  final override fun initialize() {
    super.initialize()

    view?.apply {
      registerItem(BaseAdViewModel::class, TabPagerPresenter(this@apply, state))
      registerItem(BaseAdViewModel::class, MenuUpdater(this@ComposerDetailsFragment, this@apply, false))
      registerItem(
        BaseAdViewModel::class,
        ItemBinder(this@apply, this@ComposerDetailsFragment, this@apply, state)
      )

      registerItem(
        MenuLifecycleObserver::class,
        MenuLifecycleObserver(this@ComposerDetailsFragment, this@apply, state)
      )

      registerItem(
        BaseAdViewModel::class,
        FabShowAction(this@apply, PlaylistAddHandler(this@ComposerDetailsFragment), null)
      )

      registerItem(
        MenuItemHandler::class,
        ViewStateAction(
          LibraryViewSelectScreen(
            "viewSelectState_composerNorroLix"
          )
        )
      )

      registerItem(
        MenuItemHandler::class,
        MenuBinding(
          R.menu.composer_details,
          mapOf(
            R.id.play_selection to { onPlay(this@ComposerDetailsFragment) },
            R.id.play_next to { onPlayNext(this@ComposerDetailsFragment) },
            R.id.queue_selection to { onEnqueue(this@ComposerDetailsFragment) },
            R.id.queue_synced to {
              // Reads the same three sort preferences as the companion helpers, defaulting to 0,
              // false and 0 when none were saved.
              val queryId = AppPreferences.sharedPreferences().getInt(
                "filteredAlbumListState_sortMode",
                0
              )

              val timeRange = AppPreferences.sharedPreferences()
                .getBoolean("filteredAlbumListState_isDescending", false)

              val durationRange = AppPreferences.sharedPreferences()
                .getInt("filteredAlbumListState_sortModifier", 0)

              MediaActions.dispatchPodcastAction(
                this@ComposerDetailsFragment.context,
                state.composer,
                state.filter,
                6,
                queryId,
                timeRange,
                durationRange
              )
            },

            R.id.shuffle_selection to { onShuffle() },
            R.id.play_all to { onAddToPlaylist(this@ComposerDetailsFragment) },
            R.id.edit_tags to {
              PlaylistActions.openTagEditor(this@ComposerDetailsFragment.context, state.composer, state.filter)
            }
          ),
          this@ComposerDetailsFragment::filterMenu
        )
      )

      registerItem(MenuItemHandler::class, MenuHolderBinding(state))
      registerItem(MenuItemHandler::class, LayoutStyleAction(state))

      if (isGridLayout) {
        registerItem(BaseAdViewModel::class, MediaSessionPresenter(this@apply, state))
      }
    }
  }

  class Factory : PresenterViewModel<ComposerDetailsFragment>()

  companion object {
    /**
     * Companion helpers take the fragment as an argument because they have no instance of their
     * own; each reads the sort preferences fresh on every call, so a newly saved sort applies to
     * the next command.
     */
    private fun onAddToPlaylist(frag: ComposerDetailsFragment) {
      val queryId = AppPreferences.sharedPreferences().getInt("filteredAlbumListState_sortMode", 0)

      val timeRange = AppPreferences.sharedPreferences()
        .getBoolean("filteredAlbumListState_isDescending", false)

      val durationRange = AppPreferences.sharedPreferences().getInt("filteredAlbumListState_sortModifier", 0)

      // The query built by queryGenres from the composer, filter and sort settings goes straight
      // to the add-to-playlist dialog.
      PlaybackHelper.showAddToPlaylist(
        queryGenres(
          frag.state.composer,
          frag.context,
          frag.state.filter,
          queryId,
          timeRange,
          durationRange
        )
      )
    }

    /**
     * onEnqueue, onPlay and onPlayNext differ only in the action code they pass: 2, 0 and 1
     * respectively.
     */
    private fun onEnqueue(frag: ComposerDetailsFragment) {
      val queryId = AppPreferences.sharedPreferences().getInt("filteredAlbumListState_sortMode", 0)

      val timeRange = AppPreferences.sharedPreferences()
        .getBoolean("filteredAlbumListState_isDescending", false)

      val durationRange = AppPreferences.sharedPreferences().getInt("filteredAlbumListState_sortModifier", 0)

      MediaActions.dispatchPodcastAction(
        frag.context,
        frag.state.composer,
        frag.state.filter,
        2,
        queryId,
        timeRange,
        durationRange
      )
    }

    private fun onPlay(frag: ComposerDetailsFragment) {
      val queryId = AppPreferences.sharedPreferences().getInt("filteredAlbumListState_sortMode", 0)

      val timeRange = AppPreferences.sharedPreferences()
        .getBoolean("filteredAlbumListState_isDescending", false)

      val durationRange = AppPreferences.sharedPreferences().getInt("filteredAlbumListState_sortModifier", 0)

      MediaActions.dispatchPodcastAction(
        frag.context,
        frag.state.composer,
        frag.state.filter,
        0,
        queryId,
        timeRange,
        durationRange
      )
    }

    private fun onPlayNext(frag: ComposerDetailsFragment) {
      val queryId = AppPreferences.sharedPreferences().getInt("filteredAlbumListState_sortMode", 0)

      val timeRange = AppPreferences.sharedPreferences()
        .getBoolean("filteredAlbumListState_isDescending", false)

      val durationRange = AppPreferences.sharedPreferences().getInt("filteredAlbumListState_sortModifier", 0)

      MediaActions.dispatchPodcastAction(
        frag.context,
        frag.state.composer,
        frag.state.filter,
        1,
        queryId,
        timeRange,
        durationRange
      )
    }
  }
}
