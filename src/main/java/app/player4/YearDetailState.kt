/*
 * Holds everything the year detail screen shares across its behaviours: the decoded year filter
 * and extra filter, pager and view-select state, a persisted layout-style preference and the
 * toolbar button configuration. The fragment fills the two filters and the pager during
 * construction. The PagerHost, ButtonStateProvider and ViewStateHost members just hand out these
 * fields.
 */
package app.player4

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import app.norrolix.ViewSelectState
import app.compat.withSplitSuffix
import app.work.ViewStateHost
import optional.Preference
import app.container.ContainerBehaviorState
import app.filter.MediaFilter as EntityInsertAdapter
import app.norrolix.LibraryViewRegistry
import app.media.YearFilter
import app.media.controls.ButtonStateProvider
import app.media.controls.MediaButtonState
import preferences.IntPreference
import prirelor.gmmp.R
import settings.AppPreferences
import ui.pager.PagerHost
import ui.pager.ViewPagerState

/**
 * State of the year details screen for a single year, decade or year range filter.
 */
class YearDetailState : PagerHost, ButtonStateProvider, ViewStateHost {

    /**
     * This stays null until YearDetailFragment's init block sets it, and requireYearSource throws
     * if it is read earlier.
     */
    var yearSource: YearFilter? = null

    /**
     * Set from the "filter_type" argument during fragment construction; requireFilter throws while
     * it is null.
     */
    var filter: EntityInsertAdapter? = null

    val searchState = ContainerBehaviorState()
        .apply { fragmentTag = "" }

    val trackList = ViewPagerState(0)

    /**
     * Backed by a preference under one fixed key, so the last tab index is shared by every year
     * detail screen and survives new instances.
     */
    override var viewPagerLastIndex
        : Int by IntPreference("yearDetails_lastTabIndex", 0)

    val yearNorroLix = LibraryViewRegistry
        .viewSelectStateFor("viewSelectState_yearNorroLix")

    /**
     * The layout style is a stored preference, so the grid or list choice persists; the fragment
     * treats 2 as grid.
     */
    val layoutStyle = AppPreferences.preferenceStore()
        .intPreference(2, "yearDetails_layoutStyle".withSplitSuffix())

    override fun layoutStylePreference(): Preference<Int> = layoutStyle

    val viewPager = MediaButtonState(
        R.id.media_button_toolbar
    )

    /**
     * This is exactly what saveState returns and restoreState stores; nothing else in this class
     * reads it.
     */
    var arguments : Bundle? = null
        get() = field
        set(value) {
            field = value
        }

    fun requireFilter(): EntityInsertAdapter {
        // Throws a NullPointerException if called before the fragment has assigned filter.
        return filter!!
    }

    fun requireYearSource(): YearFilter {
        return yearSource!!
    }

    override fun getViewState(): ContainerBehaviorState = searchState

    override val pagerState: ViewPagerState
        get() = trackList

    override val fragmentEntriesProvider: ViewSelectState
        get() = yearNorroLix

    override fun getConfig(): MediaButtonState = viewPager

    override fun saveState(): Bundle? = arguments

    override fun restoreState(it: Bundle?) {
        arguments = it
    }

    /** Restores the saved state and builds the tabs from the stored year views. */
    fun initPager(savedInstanceState: Bundle?) =
        PagerHost.PagerHostHelper.restoreEntries(this, savedInstanceState)

    /** Rebuilds the tabs whenever the stored year views change while [owner] lives. */
    fun observeEntries(owner: LifecycleOwner, onPagesChanged: () -> Unit) =
        PagerHost.PagerHostHelper.bindEntries(this, owner, onPagesChanged)
}
