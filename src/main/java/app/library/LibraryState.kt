package app.library

import android.os.Bundle
import app.callback3.IntProvider
import app.container.ContainerBehaviorState
import app.norrolix.LibraryViewRegistry
import app.norrolix.ViewSelectState
import app.playinginfo.PlayingInfoProvider
import app.playinginfo.PlayingInfoState
import app.device.DeviceInfo
import options.LibraryOptions
import preferences.IntPreference
import optional.Preference
import ui.pager.PagerHost
import ui.pager.ViewPagerState

class LibraryState(fragment: LibraryFragment?) : PagerHost,
        PlayingInfoProvider,
        IntProvider
{
    override val titleResId: Int = R.string.action_library

    override val subtitleResId: Int = R.string.empty

    override fun getFirstValue(): Int? = null

    var pendingTab: Int? = null

    override fun getPriority(): Int = 0

    var uuid: String = ""

    override val searchState: ContainerBehaviorState = ContainerBehaviorState().apply {
        fragmentTag = ""
    }

    override val pagerState: ViewPagerState = ViewPagerState(0)

    // The last tab index persists across launches and starts at 0; viewPagerLastIndex reads and
    // writes it directly.
    private val libraryTabIndexPref = IntPreference("libraryTab_lastTabIndex", 0)

    override var viewPagerLastIndex: Int
            by libraryTabIndexPref

    // Tablets keep a separate view selection for the split layout.
    override val currentTab: ViewSelectState =
            LibraryViewRegistry.forKey(
                    if (DeviceInfo.isTablet()) "viewSelectState_libraryTabSplitViews"
                    else "viewSelectState_libraryTabViews")

    override val isRunning: Boolean = false

    override val selectionState: PlayingInfoState = PlayingInfoState(null, 48)

    // Lazy, so the option is looked up on first access rather than at construction.
    val shuffleEnabled: Preference<Boolean> by lazy { LibraryOptions.shuffleAllButton }

    var savedState: Bundle? = null

    // Returns the bundle stored by restoreState unchanged, or null if none was restored.
    override fun saveState(): Bundle? = savedState

    override fun restoreState(bundle: Bundle)
    {
        savedState = bundle
    }

    // Set by the fragment while it is not in the foreground; read and cleared in onCreate.
    var scrollToIndex: Int? = null
}
