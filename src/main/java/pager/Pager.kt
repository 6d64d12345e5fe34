package pager

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import kotlin.reflect.KClass

/** One page of a pager: its key and the fragment class that shows it. */
class PageInfo(val key: String, val fragmentClass: KClass<*>, val title: CharSequence? = null)

/** The pages of a pager and how it shows them. */
class PagerInfo(
    val pages: List<PageInfo>,
    val tabMode: Int = TabLayout.MODE_SCROLLABLE,
    val offscreenPageLimit: Int = 1
) {
    /** The pager's view id once it is shown (page fragments are tagged with it). */
    var viewPagerId: Int = 0
}

/** Which page fragment has the focus, by tag. */
class FocusState(var tag: String? = null)

/** The state of a paged screen. */
interface ViewPagerState {
    fun pagerInfo(): PagerInfo
    fun focus(): FocusState
    fun currentPage(): Int
    fun setCurrentPage(page: Int)
}

/** A paged screen: its pager and tabs. */
interface ViewPagerView {
    fun viewPager(): ViewPager
    fun tabLayout(): TabLayout
    fun setupPages(pages: List<PageInfo>, listener: ViewPager.OnPageChangeListener, currentPage: Int)
}
