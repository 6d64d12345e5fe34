/*
 * Holds the effect pager's state: a behaviour state with an empty fragment tag, a selection state
 * that starts at page 0, the last tab index stored as a preference, and a saved bundle kept
 * exactly as given.
 */
package app.effects2

import android.os.Bundle
import app.container.ContainerBehaviorState
import app.container.ViewStateOwner
import app.norrolix.LibraryViewRegistry
import app.norrolix.ViewSelectState
import preferences.IntPreference
import ui.pager.PagerHost
import ui.pager.ViewPagerState

class EffectPagerState : ViewStateOwner, PagerHost {
    private val searchState = ContainerBehaviorState().apply {
        fragmentTag = ""
    }
    private val selectionState = ViewPagerState(0)
    private var savedState: Bundle? = null

    override var viewPagerLastIndex: Int by IntPreference("effectPager_lastTabIndex", 0)

    override fun getViewState(): ContainerBehaviorState
        = searchState

    override val pagerState: ViewPagerState
        get() = selectionState

    /**
     * Returns the bundle last passed to restoreState, or null until then; no bundle is built here.
     */
    override fun saveState(): Bundle? = savedState

    override fun restoreState(savedBundle: Bundle?) {
        savedState = savedBundle
    }

    override val fragmentEntriesProvider: ViewSelectState = LibraryViewRegistry.viewSelectStateFor("viewSelectState_effectNorroLix")
}
