package ui.pager

import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.ViewPager
import app.menu.ScrollableView
import app.ui.base.BasePresenter
import presenters.BasePresenter2

/**
 * Keeps the toolbar menu of a tabbed detail screen in step with the page on show: the options
 * menu includes the current page's own items (the screen is the MenuHost of its pages), so each
 * page change builds the toolbar menu again from [presenter]. Bound while the screen is started.
 */
class ItemBinder(
    private val pager: DialogView,
    private val presenter: BasePresenter<*>,
    private val menuView: ScrollableView,
    private val host: PagerHost
) : BasePresenter2(), ViewPager.OnPageChangeListener {

    override fun bind() {
        pager.viewPager.removeOnPageChangeListener(this)
        pager.viewPager.addOnPageChangeListener(this)
    }

    override fun unbind(owner: LifecycleOwner) {
        pager.viewPager.removeOnPageChangeListener(this)
    }

    override fun onPageSelected(position: Int) {
        // Only a page the host knows changes the menu; the pager reports positions of its adapter.
        if (position in host.pagerState.viewPagerEntries.indices) {
            menuView.attachMenuHost(presenter, true, true)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
