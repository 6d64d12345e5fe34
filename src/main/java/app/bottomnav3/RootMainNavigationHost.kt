/*
 * Variant of the navigation host for the split layout. It keeps a SplitBottomNavConfig as both
 * host and navigation state and finds its main fragment under the BottomNavSplitScreen key. Once
 * the presenter is ready it places a NowPlayingFragment in its own container, and it drops
 * NowPlayingPage requests before the base routing sees them.
 */
package app.bottomnav3

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.commit
import app.viewbinding.ViewBindings
import app.bottomnav2.MainNavFragment
import app.helpers.ViewHelper
import com.zhuinden.simplestack.Backstack
import app.ui.base.PresenterModel as StateHolder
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
  /**
   * Returned by getHostState and getNavigationState, so current, layoutId and setSingleInstance in
   * the base class all work on this split config.
   */
  private val rootNavigationState = SplitBottomNavConfig()

  final override fun getHostState(): StateHolder = rootNavigationState

  final override fun openEntry(
    entry: NavigationEntry,
    backstack: Backstack?
  ) {
    // Returning before super also skips the screen_view analytics event for this entry.
    if (entry is NowPlayingPage) return

    super.openEntry(entry, backstack)
  }

  final override fun onPresenterReady() {
    // The base check applies insets first. The replace means that calling this again leaves one
    // NowPlayingFragment in the container, not a growing stack.
    super.onPresenterReady()
    presenter.view?.supportFragmentManager?.let { fm ->
      fm.commit {
        replace(R.id.nowPlayingFragment, NowPlayingFragment(), null)
      }
    }
  }

  /**
   * Same lookup as the base class, keyed by the split screen's key, so the base routing drives the
   * split fragment.
   */
  final override fun getMainFragment(): MainNavFragment? {
    return presenter.view?.supportFragmentManager?.findFragmentByTag((BottomNavSplitScreen() as NavigationEntry).key) as? MainNavFragment
  }

  final override fun getNavigationState(): DefaultBottomNavConfig {
    return this.rootNavigationState
  }

  final override fun applyWindowInsets() {
    ViewHelper.setupWindowInsets(this.navigationRoot)
  }
}
