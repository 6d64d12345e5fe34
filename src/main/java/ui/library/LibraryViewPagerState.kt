/*
 * Keeps the library pager's state between view instances: the saved bundle, the container behavior
 * state, the pager state and the last tab index.
 */
package ui.library

import android.os.Bundle
import app.container.ContainerBehaviorState
import app.norrolix.LibraryViewRegistry
import app.norrolix.ViewSelectState
import ui.pager.PagerHost
import ui.pager.ViewPagerState
import preferences.IntPreference

class LibraryViewPagerState :
    PagerHost {

    var savedState: Bundle? = null

    val behaviorState: ContainerBehaviorState = ContainerBehaviorState().apply { fragmentTag = "" }

    override val pagerState: ViewPagerState = ViewPagerState(0)

    /**
     * Delegated to an IntPreference under a fixed key, with 0 as the default.
     */
    override var viewPagerLastIndex: Int by IntPreference("libraryPager_lastTabIndex", 0)

    override val fragmentEntriesProvider: ViewSelectState =
        LibraryViewRegistry.viewSelectStateFor("viewSelectState_norroLix")

    override fun getViewState(): ContainerBehaviorState = behaviorState

    override fun saveState(): Bundle? = savedState

    /**
     * saveState later returns this same bundle.
     */
    override fun restoreState(it: Bundle?) {
        savedState = it
    }

}
