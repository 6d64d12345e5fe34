/*
 * Main controller variant that shows now playing in a bottom sheet. It uses a NavigationState as
 * both page state and host state, and applies window insets to navigationRoot instead of the main
 * slot. Once the presenter is ready, a new NowPlayingFragment replaces whatever is in
 * bottomSheetSlot. A NowPlayingPage request is ignored instead of being sent to a library tab.
 */
package app.ui.navigation

import app.ui.base.PresenterModel as ScreenPresenter
import app.helpers.ViewHelper
import app.nav.screens.NavigationEntry
import app.nav.screens.NowPlayingPage
import app.nowplaying.NowPlayingFragment
import app.viewbinding.bindView
import com.zhuinden.simplestack.Backstack
import prirelor.gmmp.R
import prirelor.gmmp.ui.main.MainPresenter
import android.view.View
import android.view.ViewGroup

@Suppress("PropertyName", "VariableNaming")
class NavigationScreenController(
    view: View,
    presenter: MainPresenter,
) : MainScreenController(view, presenter) {
    private val navigationRoot: ViewGroup by bindView(R.id.navigationRoot)
    /**
     * Returns the same NavigationState that getPageState returns, so host state and page state are
     * one object.
     */
    override fun getHostState(): ScreenPresenter
        = navigationState
    private val navigationState = NavigationState()

    override fun openEntry(
        page: NavigationEntry,
        tag: Backstack?,
    ) {
        // Any other page goes through the parent's mapping unchanged.
        if (page !is NowPlayingPage) {
            super.openEntry(page, tag)
        }
    }

    override fun onPresenterReady() {
        // The parent checks the SDK version and calls showMainSlot, which resolves to the override
        // below.
        super.onPresenterReady()
        // If the presenter has no view yet, no transaction is made and the bottom sheet stays
        // empty.
        val fragmentManager = presenter.view?.supportFragmentManager
        fragmentManager?.beginTransaction()?.apply {
            replace(
                R.id.bottomSheetSlot,
                NowPlayingFragment(),
                null,
            )
            commit()
        }
    }

    override fun getPageState(): PageState = navigationState

    override fun showMainSlot() {
        ViewHelper.setupWindowInsets(navigationRoot)
    }
}
