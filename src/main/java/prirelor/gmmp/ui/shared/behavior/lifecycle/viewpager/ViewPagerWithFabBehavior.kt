/*
 * On each page selection, runs the base handling first, then hides the provider's FAB and shows it
 * again once hiding finishes. Nothing happens to the FAB when the provider returns none.
 */
package prirelor.gmmp.ui.shared.behavior.lifecycle.viewpager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import fab.FabProvider
import prirelor.gmmp.ui.base.BaseContainerPresenter
import pager.ViewPagerState
import pager.ViewPagerView

/**
 * Hides the [FabProvider] FAB when changing pages and shows it again once it is hidden
 */
class ViewPagerWithFabBehavior(
    private val fabProvider: FabProvider,
    containerPresenter: BaseContainerPresenter<*>,
    view: ViewPagerView,
    state: ViewPagerState
) : ViewPagerBehavior(view, state) {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        fabProvider.fab()?.hide(FabShowCallback())
    }

    class FabShowCallback : FloatingActionButton.OnVisibilityChangedListener() {
        override fun onHidden(fab: FloatingActionButton?) {
            fab?.show()
        }
    }
}
