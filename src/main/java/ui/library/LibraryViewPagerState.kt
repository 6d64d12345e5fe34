package ui.library

import android.os.Bundle
import app.container.ContainerBehaviorState
import app.norrolix.LibraryViewRegistry
import app.norrolix.ViewSelectState
import app.ui.pager.PagerState
import ui.pager.ViewPagerState
import preferences.IntPreference

class LibraryViewPagerState :
    ViewPagerState {

    override var savedState: Bundle? = null

    override val behaviorState: ContainerBehaviorState = ContainerBehaviorState().apply { fragmentTag = "" }

    override val pagerState: PagerState = PagerState(0)

    /**
     * Persisted across launches, starting at the first tab.
     */
    override var viewPagerLastIndex: Int by IntPreference("libraryPager_lastTabIndex", 0)

    /**
     * This key must match the one passed to LibraryViewSelectScreen in LibraryViewModel.
     */
    override val viewSelectState: ViewSelectState =
        LibraryViewRegistry.getViewSelectState("viewSelectState_norroLix")

}
