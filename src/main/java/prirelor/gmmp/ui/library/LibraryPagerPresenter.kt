/*
 * Presenter for the library pager screen. It sets up one PagerState at construction and shares it
 * with the pager and fragment-container behaviors registered once the view is ready. Menu
 * behaviors for actions, view selection, sorting and help are added at the same time. On attach it
 * observes the pager entries and asks the registered ViewPagerBehavior to rebuild its pages
 * whenever they change.
 */
package prirelor.gmmp.ui.library

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import binding.BehaviorBinder
import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BaseContainerPresenter
import prirelor.gmmp.ui.shared.behavior.container.FragmentContainerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.viewpager.ViewPagerBehavior
import help.HelpBehavior
import pd.MenuBehavior
import menubehavior.MenuBehaviorConfig
import menubehavior.SortMenuBehavior
import pager.PagerHost
import pager.PagerState
import playback.PlaybackActions
import prefs.PreferenceKey
import prefs.SortOrder
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import viewselect.ViewSelectBehavior

class LibraryPagerPresenter(context: Context) : BaseContainerPresenter<PagerHost>(context) {

    /**
     * Passed to both ViewPagerBehavior and FragmentContainerBehavior, so the pager and the
     * fragment container work from the same state.
     */
    private val pagerState = PagerState()

    override val layoutId = R.layout.frag_library_pager

    init {
        // Runs at construction, before any view exists, so the behaviors created in onViewReady
        // receive state that is already set up.
        pagerState.setup(null)
    }

    override fun onViewReady() {
        view?.let { view ->
            addBehavior(LifecycleBehavior::class, ViewPagerBehavior(view, pagerState))
            addBehavior(FragmentContainerBehavior::class,
                FragmentContainerBehavior(this, view, pagerState))

            // Each menu item id is paired with a handler and handed to MenuBehaviorConfig together
            // with the menu resource.
            val menuActions = mapOf(
                R.id.menuShuffleAll to ::onShuffleAllSelected,
                R.id.menuFenteBex to ::onFenteBexSelected,
                R.id.menuBelreTix to ::onBelreTixSelected
            )

            addBehavior(MenuBehavior::class, MenuBehaviorConfig(R.menu.menu_gm_library, menuActions, null))
            // Several behaviors share the MenuBehavior key, so that key holds a collection of
            // behaviors, filled in this order.
            addBehavior(MenuBehavior::class, ViewSelectBehavior(PreferenceKey("viewSelectState_norroLix")))
            addBehavior(MenuBehavior::class, SortMenuBehavior(SortOrder()))

            addBehavior(MenuBehavior::class,
                HelpBehavior(context, "https://player-docs.example/p/help-library.html"))
        }
    }

    override fun onAttach(lifecycleOwner: LifecycleOwner) {
        BehaviorBinder.observeEntries(pagerState, lifecycleOwner, this::onRefreshViewPagerEntries)
    }

    private fun onShuffleAllSelected() {
        PlaybackActions.send(500)
    }

    private fun onFenteBexSelected() {
        PlaybackActions.send(204)
    }

    private fun onBelreTixSelected() {
        PlaybackActions.send(205)
    }

    private fun onRefreshViewPagerEntries() {
        // first throws NoSuchElementException if the collection has no ViewPagerBehavior, and it
        // matches the exact class only, so a subclass would not be found.
        getBehaviors(LifecycleBehavior::class)
            ?.first { it.javaClass == ViewPagerBehavior::class.java }
            ?.let { it as ViewPagerBehavior }
            ?.refreshPages(true)
    }

    class PresenterFactory : PresenterFactoryBase<LibraryPagerPresenter>()
}
