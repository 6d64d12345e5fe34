/*
 * Presenter for the library screen. It owns the pager state, and once a view is set it registers
 * the tab pager presenter, a menu lifecycle observer and several menu providers as handlers. On
 * lifecycle creation the pager state is tied to the owner with a refresh callback, which finds the
 * registered TabPagerPresenter and repopulates its pages. Menu actions post event codes through
 * GenericEvent.
 */
package ui.library

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import app.container.MenuLifecycleObserver
import app.event.GenericEvent
import app.menu2.MainMenuController
import app.menu2.MenuBinding
import app.menu2.MenuHost
import app.nav.screens.LibraryViewSelectScreen
import app.nav.screens.SearchAltPage
import app.ui.base.HostedPresenter
import app.ui.base.PresenterViewModel
import app.ui.menu.HelpMenuProvider
import viewstate.ViewStateAction as MenuProviderWithUpNavigation
import ui.pager.TabPagerPresenter
import app.viewmodel.BaseAdViewModel
import prirelor.gmmp.R

class LibraryViewModel(
  applicationContext: Context
) : HostedPresenter<LibraryView>(applicationContext) {
  /*
     * Instance Fields
     */
  val libraryState = LibraryViewPagerState()
  override val layoutResId: Int = R.layout.fragment_library

  /*
     * Init
     */
  init {
    libraryState.bindToView(null)
  }

  /*
     * Overrides BasePresenter
     */
  override fun onCreate(owner: LifecycleOwner) {
    // The handlers (the pager presenter refills a rebuilt pager on each start) follow the screen's lifecycle.
    super.onCreate(owner)
    libraryState.attachLifecycle(
      owner, ::onRefreshViewPagerEntries
    )
  }

  override fun onViewSet() {
    val view = this.view
    // Handlers are registered only after a view exists, because the pager presenter and the menu
    // observer are built around it.
    if (view != null) {
      registerItem(BaseAdViewModel::class,
        TabPagerPresenter(view, libraryState)
      )

      registerItem(MenuLifecycleObserver::class,
        MenuLifecycleObserver(this,
                              view,
                              libraryState)
      )

      // Each menu item id maps to a method reference. The binding is registered under the same
      // MenuHost key as the next three providers.
      registerItem(MenuHost::class,
        MenuBinding(
          R.menu.library_context_menu,
          mapOf(
            R.id.librarycontextmenu_shuffleAll to
                ::onShuffleAllSelected,
            R.id.librarycontextmenu_fenteBex to ::onFenteBexSelected,
            R.id.librarycontextmenu_belreTix to
                ::onBelreTixSelected),
          null)
      )

      registerItem(MenuHost::class,
        MenuProviderWithUpNavigation(LibraryViewSelectScreen("viewSelectState_norroLix"))
      )

      registerItem(MenuHost::class, MainMenuController(SearchAltPage()))

      registerItem(MenuHost::class, HelpMenuProvider(context,
                                              "https://docs.example/p/help-library.html"))

    }
  }

  /*
     * Private Methods
     */
  private fun onShuffleAllSelected() {
    GenericEvent.postAction(
      500
    )
  }

  private fun onFenteBexSelected() {
    GenericEvent.postAction(
      204
    )
  }
  private fun onBelreTixSelected() {
    GenericEvent.postAction(
      205
    )
  }

  private fun onRefreshViewPagerEntries() {
    val handlers = getHandlers(BaseAdViewModel::class)

    // Reload all of the items in the ViewPager
    if (handlers != null) {
      // first throws NoSuchElementException if the handlers hold no TabPagerPresenter. The exact
      // class check also passes over subclasses.
      val pager = handlers.first {
        it::class.java === TabPagerPresenter::class.java
      } as TabPagerPresenter
      pager.populatePages(true)
    }
  }

  /*
   * Inner Classes
   */
  class LibraryViewModelFactory : PresenterViewModel<LibraryViewModel>()

}
