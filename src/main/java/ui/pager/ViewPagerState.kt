package ui.pager

import app.ui.base.BaseFragmentEntry

/**
 * offscreenPageLimit is fixed: populatePages starts from it and unbind restores it.
 */
data class ViewPagerStateImpl(
    var viewPagerEntries: List<BaseFragmentEntry> = emptyList(),
    var viewId: Int = 0,
    val offscreenPageLimit: Int = 1,
    var tabMode: Int = 0
)
