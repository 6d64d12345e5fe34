/*
 * Routes navigation requests for a main screen that holds a bottom-navigation fragment, choosing
 * for each request whether to push it through the presenter, show it inside the main fragment, or
 * close now playing and switch tabs. Back presses and key events reach the main fragment only when
 * the outer backstack holds exactly one entry, so the tab stacks own navigation at the root.
 * Entries are mapped to their in-fragment screens through entryAt before they go into a tab stack.
 * State lives in a DefaultBottomNavConfig whose pending flag, set by setSingleInstance, decides
 * what current returns, and subclasses swap that state and the fragment lookup by overriding
 * getNavigationState and getMainFragment.
 */
package app.bottomnav3

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import app.analytics.Analytics
import app.viewbinding.ViewBindings
import app.bottomnav2.BottomNavState
import app.bottomnav2.MainNavFragment
import app.helpers.LogTagged
import app.helpers.ViewHelper
import app.support.ErrorLogger
import app.event.AppEvent
import app.nav.host.BaseMainHost
import app.ui.base.PresenterModel as StateHolder
import app.info.view.ActionSupplier
import app.nav.screens.AlbumArtistDetailsAltPage
import app.nav.screens.AlbumArtistDetailsPage
import app.nav.screens.AlbumDetailsAltPage
import app.nav.screens.AlbumDetailsPage
import app.nav.screens.ArtistDetailsScreen
import app.nav.screens.ArtistDetailsSecondaryScreen
import app.nav.screens.BottomNavScreen
import app.nav.screens.ComposerDetailsAltScreen
import app.nav.screens.ComposerDetailsScreen
import app.nav.screens.EffectPagerScreen
import app.nav.screens.ExitScreen
import app.nav.screens.FileBrowserScreen
import app.nav.screens.FolderScreen
import app.nav.screens.GenreDetailsPaneScreen
import app.nav.screens.GenreDetailsScreen
import app.nav.screens.LibraryPagerScreen
import app.nav.screens.LyricDetailsScreen
import app.nav.screens.LyricsViewScreen
import app.nav.screens.NavigationEntry
import app.nav.screens.NowPlayingPage
import app.nav.screens.PlaylistAddToEntry
import app.nav.screens.PlaylistAddToPage
import app.nav.screens.PlaylistDetailsAltPage
import app.nav.screens.PlaylistDetailsPage
import app.nav.screens.QueuePage
import app.nav.screens.QueueScreenPage
import app.nav.screens.SearchAltPage
import app.nav.screens.SettingsPage
import app.nav.screens.SmartDetailsScreen as SmartDetailsAltPage
import app.nav.screens.SmartDetailsPage
import app.nav.screens.SmartListScreen as SmartListContainerAltScreen
import app.nav.screens.SmartListContainerScreen
import app.nav.screens.SuffixedPage as StackEntry
import app.nav.screens.YearDetailsAltScreen
import app.nav.screens.YearDetailsScreen
import app.menu.ScrollableView
import app.menu.MenuActionEvent as ToolbarItem
import app.tracking.AnalyticsEvent
import com.zhuinden.simplestack.Backstack
import app.actions.ResourceUtils
import prirelor.gmmp.R
import prirelor.gmmp.ui.main.MainPresenter
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe

open class MainNavigationHost(
  view: View,
  presenter: MainPresenter
) : BaseMainHost(view, presenter), LogTagged {
  /**
   * Read only by applyWindowInsets, which is where the insets are applied on this host.
   */
  private val mainFragmentSlot: ViewGroup by ViewBindings.bind(this, R.id.mainFragmentSlot)
  /**
   * Always read through getNavigationState, because a subclass that overrides that getter replaces
   * this object for current, layoutId and setSingleInstance.
   */
  private val navigationState = DefaultBottomNavConfig()

  final override fun reattachesFragments(): Boolean
    = true

  /**
   * The pending flag picks between the two settings stacks, and entryAt also falls back to this
   * result for a SettingsPage whose resIds is empty.
   */
  final override fun current(): NavigationEntry {
    return if (getNavigationState().pending) BottomNavState.advancedSettingsStack else BottomNavState.settingsStack
  }

  override fun getHostState(): StateHolder = getNavigationState()

  final override val layoutId: Int
    get() = getNavigationState().layoutId

  final override fun shouldHandle(item: ToolbarItem) = true

  /**
   * Acts only at the root, where the outer history has one entry. The selected tab's stack pops
   * first, and its id must be a key in stacks. If nothing popped and the selected tab is not
   * library, the library tab is selected and the press counts as handled, so back from another
   * tab's root returns to library. On library with nothing to pop the result is false.
   */
  final override fun canHandleBackstack(backstack: Backstack): Boolean {
    var handled = false
    if (backstack.getHistory<Any>().size == 1) {
      getMainFragment()?.presenter?.let { navPresenter ->
        navPresenter.findNavFragment()?.presenter?.backstack?.let { multiBackstack ->
          handled = multiBackstack.stacks[multiBackstack.selectedStack]!!.goBack()
        }
        if (!handled && navPresenter.state.selectedStack != "library") {
          navPresenter.view?.setPosition(R.id.tab_library)
          return true
        }
      }
    }
    return handled
  }

  /**
   * A null backstack makes the size comparison false, so no key is forwarded, and more than one
   * outer entry also means the event goes unhandled here.
   */
  final override fun handleKeyEvent(keyCode: Int, event: KeyEvent, backstack: Backstack?): Boolean {
    return backstack?.getHistory<Any>()?.size == 1 && getMainFragment()?.handleKeyDown(keyCode, event) == true
  }

  /**
   * Logs every request, ExitScreen included, and then tries the routes in order: exit, now playing
   * or missing backstack, root, a top entry that is not now playing, and finally the per-type
   * rules used while now playing is on top.
   */
  override fun openEntry(entry: NavigationEntry, backstack: Backstack?) {
    val bundle = Bundle()
    bundle.putString("screen_class", entry.entryKey)
    Analytics.logEvent(AnalyticsEvent("screen_view", bundle))

    if (entry is ExitScreen) {
      presenter.shutdownApp()
      return
    }

    // The showBack flag is written into the entry's own arguments before the presenter receives
    // it.
    if (entry is NowPlayingPage || backstack == null) {
      entry.arguments.putBoolean("showBack", true)
      presenter.navigate(entry)
      return
    }

    // At the root the entry is mapped through entryAt so the main fragment gets its in-fragment
    // counterpart, for example QueuePage for a QueueScreenPage.
    if (backstack.getHistory<Any>().size == 1) {
      getMainFragment()?.navigateTo(entryAt(entry))
      return
    }
    if (backstack.top<Any>() !is NowPlayingPage) {
      presenter.navigate(entry)
      return
    }

    // Now playing is on top: close it and continue inside the bottom navigation
    when (entry) {
      is AlbumDetailsAltPage, is AlbumArtistDetailsAltPage, is ArtistDetailsSecondaryScreen, is ComposerDetailsAltScreen, is FileBrowserScreen, is GenreDetailsPaneScreen -> {
        // The mapped entry gets the "search" suffix and is pushed onto the search stack, which
        // must be registered because of the non-null assertion. Now playing is then cleared and
        // the search tab selected.
        getMainFragment()?.let { fragment ->
          val fragmentEntry = entryAt(entry)
          fragment.presenter?.findNavFragment()?.presenter?.backstack?.let { multiBackstack ->
            val stackEntry = StackEntry(fragmentEntry, "search")
            val searchStack = multiBackstack.stacks["search"]!!
            searchStack.goTo(stackEntry)
          }
        }
        presenter.fullClearNowPlaying()
        selectBottomNavItem(R.id.tab_search)
      }
      is EffectPagerScreen -> {
        presenter.fullClearNowPlaying()
        selectBottomNavItem(R.id.tab_effects)
      }
      is LibraryPagerScreen -> {
        presenter.fullClearNowPlaying()
        selectBottomNavItem(R.id.tab_library)
        // After the library tab is selected, the fragment presenter is sent to its first stack.
        getMainFragment()?.presenter?.navigateToFirstStack()
      }
      is SearchAltPage -> {
        presenter.fullClearNowPlaying()
        selectBottomNavItem(R.id.tab_search)
        getMainFragment()?.presenter?.navigateToFirstStack()
      }
      is QueueScreenPage -> {
        presenter.fullClearNowPlaying()
        selectBottomNavItem(R.id.tab_queue)
      }
      is LyricDetailsScreen -> {
        presenter.fullClearNowPlaying()
        // Unlike the other branches, no tab is selected, and the mapped LyricsViewScreen opens in
        // whatever tab is current.
        getMainFragment()?.navigateTo(entryAt(entry))
      }
      else -> presenter.navigate(entry)
    }
  }

  /**
   * Insets are applied only when the SDK check passes; otherwise this hook does nothing.
   */
  override fun onPresenterReady() {
    if (ResourceUtils.isAtLeastSdk(36)) {
      applyWindowInsets()
    }
  }

  final override fun setupToolbar(
    activity: Activity,
    scrollableView: ScrollableView,
    actionSupplier: ActionSupplier,
  ) {
    // The base setup runs first, so the navigation icon set below is applied after it.
    super.setupToolbar(activity, scrollableView, actionSupplier)
    val toolbar = scrollableView.toolbar
    // A root screen (back hidden) shows no navigation icon. Otherwise it shows a back arrow
    // wired to the action callback.
    if (scrollableView.isBackHidden) {
      toolbar.navigationIcon = null
    } else {
      toolbar.setNavigationIcon(R.drawable.ic_arrow_back_toolbar_inset)
      toolbar.setNavigationOnClickListener(
        ClickToggleListener(
          scrollableView,
          actionSupplier,
          0
        )
      )
    }
  }

  /**
   * The flag is stored before anything else, so current reflects it even when no main fragment
   * exists. The settings stack is then reset to one entry built from rootConfig, and args.settings
   * is set to the same config. If "settings" is not a registered stack, the error is reported and
   * the whole method returns before args.settings changes.
   */
  final override fun setSingleInstance(pending: Boolean) {
    getNavigationState().pending = pending
    getMainFragment()?.presenter?.let { navPresenter ->
      navPresenter.findNavFragment()?.let { navFragment ->
        val defaultConfig = navPresenter.state.rootConfig
        navFragment.presenter?.let { backstackPresenter ->
          backstackPresenter.backstack?.let { multiBackstack ->
            val stackMap = multiBackstack.stacks
            if (!stackMap.containsKey("settings")) {
              ErrorLogger.report("The identifier [settings] is not registered to the MultiBackstack")
              return
            }
            stackMap["settings"]?.setHistory(listOf(StackEntry(defaultConfig, "settings")), 0)
          }

          backstackPresenter.args.settings = defaultConfig
        }
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.BACKGROUND)
  fun onEvent(event: AppEvent) {
  }

  /**
   * The item is set only when it differs from the current selection, so reselecting the same tab
   * does nothing. With no fragment the condition is true, but the safe call does nothing.
   */
  fun selectBottomNavItem(itemId: Int) {
    val fragment = getMainFragment()
    if (fragment == null || fragment.bottomNavView.selectedItemId != itemId) {
      getMainFragment()?.setPosition(itemId)
    }
  }

  /**
   * Looks the fragment up by the key of a new BottomNavScreen and returns null when no fragment
   * has that tag or it is not a MainNavFragment.
   */
  open fun getMainFragment(): MainNavFragment? {
    return presenter.view?.supportFragmentManager?.findFragmentByTag((BottomNavScreen() as NavigationEntry).key) as? MainNavFragment
  }

  open fun getNavigationState(): DefaultBottomNavConfig {
    return navigationState
  }

  /**
   * Each secondary entry maps to a new primary instance that receives all of the original's
   * arguments. The else branch returns at once and skips the argument copy: a SettingsPage with no
   * resIds becomes current(), and any other entry comes back unchanged.
   */
  final override fun entryAt(entry: NavigationEntry): NavigationEntry {
    val fragmentEntry: NavigationEntry = when (entry) {
      is AlbumDetailsAltPage -> AlbumDetailsPage()
      is AlbumArtistDetailsAltPage -> AlbumArtistDetailsPage()
      is ArtistDetailsSecondaryScreen -> ArtistDetailsScreen()
      is ComposerDetailsAltScreen -> ComposerDetailsScreen()
      is GenreDetailsPaneScreen -> GenreDetailsScreen()
      is LyricDetailsScreen -> LyricsViewScreen()
      is PlaylistDetailsAltPage -> PlaylistDetailsPage()
      is PlaylistAddToPage -> PlaylistAddToEntry()
      is QueueScreenPage -> QueuePage()
      is SmartDetailsAltPage -> SmartDetailsPage()
      is YearDetailsAltScreen -> YearDetailsScreen()
      is FileBrowserScreen -> FolderScreen()
      is SmartListContainerAltScreen -> SmartListContainerScreen()
      else -> return if (entry is SettingsPage && entry.resIds.size == 0) {
        current()
      } else {
        entry
      }
    }
    fragmentEntry.arguments.putAll(entry.arguments)
    return fragmentEntry
  }

  open fun applyWindowInsets() {
    ViewHelper.setupWindowInsets(this.mainFragmentSlot)
  }
}
