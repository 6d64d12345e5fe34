/*
 * Presenter for the effect pager. It owns one EffectPagerState, fills that state's entries with no
 * saved bundle and sets its tab mode at construction. On initialize it registers a
 * TabPagerPresenter and a MenuLifecycleObserver that both share that same state.
 */
package app.effects2

import prirelor.gmmp.R
import android.content.Context
import app.container.MenuLifecycleObserver
import app.ui.base.HostedPresenter
import app.ui.base.PresenterViewModel
import app.viewmodel.BaseAdViewModel
import ui.pager.TabPagerPresenter
import ui.pager.PagerHost

class EffectPagerViewModel(context: Context) : HostedPresenter<EffectPagerView>(context) {
    private val pagerState = EffectPagerState()

    init {
        PagerHost.PagerHostHelper.restoreEntries(pagerState, null)
        pagerState.pagerState.tabMode = 1
    }

    override val layoutResId: Int = R.layout.pager_tab_layout

    override fun initialize() {
        super.initialize()
        // With no view set, nothing is registered, so setView has to be called before initialize.
        view?.let { tabView ->
            registerItem(BaseAdViewModel::class, TabPagerPresenter(tabView, pagerState))
            registerItem(MenuLifecycleObserver::class, MenuLifecycleObserver(this, tabView, pagerState))
        }
    }

    class ViewModelKey : PresenterViewModel<EffectPagerViewModel>()
}
