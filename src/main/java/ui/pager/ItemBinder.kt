package ui.pager

import androidx.lifecycle.LifecycleOwner
import app.events.EventSubscriber
import app.menu.ScrollableView
import app.ui.base.BasePresenter
import events.PageChangedEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import presenters.BasePresenter2

/**
 * Keeps the toolbar menu of a tabbed detail screen in step with the page on show: the options
 * menu includes the current page's own items (the screen is the MenuHost of its pages), so each
 * PageChangedEvent (TabPagerPresenter, once the page's tag is set; the shown page, once it is made)
 * builds the toolbar menu again from [presenter]. Bound while the screen is started.
 */
class ItemBinder(
    private val pager: DialogView,
    private val presenter: BasePresenter<*>,
    private val menuView: ScrollableView,
    private val host: PagerHost
) : BasePresenter2() {

    override fun bind() {
        EventSubscriber.register(this)
    }

    override fun unbind(owner: LifecycleOwner) {
        EventSubscriber.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PageChangedEvent) {
        // Only a pager with pages on show changes the menu.
        if (pager.viewPager.currentItem in host.pagerState.viewPagerEntries.indices) {
            menuView.attachMenuHost(presenter, true, true)
        }
    }
}
