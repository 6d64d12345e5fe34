package app.bottomnav3

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.commit
import app.viewbinding.ViewBindings
import app.bottomnav2.MainNavFragment
import app.helpers.ViewHelper
import app.host.StateHolder
import app.nav.screens.BottomNavSplitScreen
import app.nav.screens.NavigationEntry
import app.nav.screens.NowPlayingPage
import app.nowplaying.NowPlayingFragment
import prirelor.gmmp.R
import prirelor.gmmp.ui.main.MainPresenter

class RootMainNavigationHost(
  view: View,
  presenter: MainPresenter
) : MainNavigationHost(view, presenter) {
  private val navigationRoot: ViewGroup by ViewBindings.bind(this, R.id.navigationRoot)
  private val rootNavigationState = RootNavigationState()

  final override fun getStateHolder(): StateHolder = rootNavigationState

  final override fun navigateTo(
    entry: NavigationEntry,
    backstack: g5.e_2?
  ) {
    // Now playing lives in its own fragment slot here, so navigating to it does nothing.
    if (entry is NowPlayingPage) return

    super.navigateTo(entry, backstack)
  }

  final override fun initMainSlot() {
    // Base insets handling runs first. Each call then replaces the now playing slot with a fresh
    // fragment.
    super.initMainSlot()
    presenter.mainView?.supportFragmentManager?.let { fm ->
      fm.commit {
        replace(R.id.nowPlayingFragment, NowPlayingFragment(), null)
      }
    }
  }

  final override fun getMainFragment(): MainNavFragment? {
    // This layout registers the main fragment under the split-screen tag.
    return presenter.mainView?.supportFragmentManager?.findFragmentByTag(BottomNavSplitScreen().key) as? MainNavFragment
  }

  /**
   * Both state accessors return rootNavigationState, so pending and other state live in one
   * object.
   */
  final override fun getNavigationState(): MainNavigationState {
    return this.rootNavigationState
  }

  final override fun applyWindowInsets() {
    ViewHelper.setupWindowInsets(this.navigationRoot)
  }
}
