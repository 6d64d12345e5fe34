package ui.pager

import app.ui.base.BaseFragmentEntry

/**
 * offscreenPageLimit is fixed: populatePages starts from it and unbind restores it.
 */
data class ViewPagerState(
    var viewPagerEntries: List<BaseFragmentEntry> = emptyList(),
    var viewId: Int = 0,
    val offscreenPageLimit: Int = 1,
    var tabMode: Int = 0
) {
    /** A pager not shown yet, known by its view id (0 until the pager view is bound). */
    constructor(viewId: Int) : this(emptyList(), viewId)
}
