/*
 * Holds the library screen's state, shared by LibraryFragment and the pager, menu and backstack
 * handlers it registers. It acts as the PagerHost, PlayingInfoProvider and IntProvider, answering
 * each interface from its own fields. Tab entries come from a view selection chosen by device
 * type, and the last pager index is kept in an int preference. Restoring and binding pager
 * entries, and mapping a tab number to a class, are delegated to PagerHost.PagerHostHelper.
 */
package app.library

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import kotlin.reflect.KClass
import app.callback3.IntProvider
import app.container.ContainerBehaviorState
import app.norrolix.LibraryViewRegistry
import app.norrolix.ViewSelectState
import app.playinginfo.PlayingInfoProvider
import app.playinginfo.PlayingInfoState
import app.device.DeviceInfo
import options.LibraryOptions
import preferences.IntPreference
import optional.Preference2
import prirelor.gmmp.R
import ui.pager.PagerHost
import ui.pager.ViewPagerState

class LibraryState(fragment: LibraryFragment?) : PagerHost,
        PlayingInfoProvider,
        IntProvider
{
    val titleResId: Int = R.string.action_library
    // The IntProvider default value is the title string resource.
    override fun getDefaultValue(): Int? = titleResId

    val subtitleResId: Int = R.string.empty
    override fun getSecondValue(): Int? = subtitleResId

    // No first value is provided.
    override fun getFirstValue(): Int? = null

    // Set from the fragment's bundle during construction; onViewSet consumes it and clears it.
    var pendingTab: Int? = null

    override fun getPriority(): Int = 0

    // setSavedState compares this with an incoming bundle's uuid to decide whether to reselect a
    // tab.
    var uuid: String = ""

    override fun getViewState(): ContainerBehaviorState = searchState
    val searchState: ContainerBehaviorState = ContainerBehaviorState().apply {
        fragmentTag = ""
    }

    // Holds the pager entries that selectTab searches by fragment class.
    override val pagerState: ViewPagerState = ViewPagerState(0)

    // Stored under a fixed key with default 0, so without a stored value the pager starts at index
    // 0.
    private val libraryTabIndexPref = IntPreference("libraryTab_lastTabIndex", 0)

    // Reads and writes go through the preference, so the last index outlasts this object.
    override var viewPagerLastIndex: Int
            by libraryTabIndexPref

    // Tablets keep a separate view selection for the split layout.
    override val fragmentEntriesProvider: ViewSelectState get() = currentTab
    // Chosen once at construction by device type.
    val currentTab: ViewSelectState =
            LibraryViewRegistry.viewSelectStateFor(
                    if (DeviceInfo.isTablet()) "viewSelectState_libraryTabSplitViews"
                    else "viewSelectState_libraryTabViews")

    // Reports not running to PlayingInfoProvider.
    override fun isRunning(): Boolean = false

    override fun getInfo(): PlayingInfoState = selectionState
    val selectionState: PlayingInfoState = PlayingInfoState()

    // Lazy, so LibraryOptions is first accessed on use; createOptionsMenu and onCreate read it.
    val shuffleEnabled: Preference2<Boolean> by lazy { LibraryOptions.shuffleAllButton }

    var savedState: Bundle? = null

    // Returns whatever restoreState last stored, or null before any call.
    override fun saveState(): Bundle? = savedState

    override fun restoreState(bundle: Bundle?)
    {
        savedState = bundle
    }

    // selectTab sets this while the presenter is in the background, and onCreate applies and
    // clears it.
    var scrollToIndex: Int? = null

    /** Restores the saved state and builds the tabs from the stored library views. */
    fun attach(savedInstanceState: Bundle?) =
        PagerHost.PagerHostHelper.restoreEntries(this, savedInstanceState)

    /** Rebuilds the tabs whenever the stored library views change while [owner] lives. */
    fun bindState(owner: LifecycleOwner, onPagesChanged: () -> Unit) =
        PagerHost.PagerHostHelper.bindEntries(this, owner, onPagesChanged)

    /** The fragment class of the tab with this view type (the key of its pager entry). */
    fun tabKeyFor(tab: Int): KClass<*> = PagerHost.PagerHostHelper.fragmentClassForType(tab)
}
