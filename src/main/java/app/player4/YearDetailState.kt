package app.player4

import android.os.Bundle
import app.compat.withSplitSuffix
import app.container.ContainerBehaviorState
import app.filters.EntityInsertAdapter
import app.norrolix.LibraryViewRegistry
import app.media.YearFilter
import app.media.controls.ButtonStateProvider
import app.media.controls.MediaButtonState
import preferences.IntPreference
import selection.SelectionHost
import settings.AppPreferences
import ui.pager.PagerHost
import ui.pager.ViewPagerState

/**
 * State of the year details screen for a single year, decade or year range filter.
 */
class YearDetailState : PagerHost, ButtonStateProvider, SelectionHost {

    /**
     * Stays null until the fragment's init sets it. requireYearSource throws before that.
     */
    var yearSource: YearFilter? = null

    var filter: EntityInsertAdapter? = null

    override val searchState = ContainerBehaviorState()
        .apply { fragmentTag = "" }

    override val trackList = ViewPagerState(0)

    /**
     * Persisted under "yearDetails_lastTabIndex", starting from 0.
     */
    override var viewPagerLastIndex
        : Int by IntPreference("yearDetails_lastTabIndex", 0)

    override val yearNorroLix = LibraryViewRegistry
        .viewSelectStateFor("viewSelectState_yearNorroLix")

    /**
     * The key gets withSplitSuffix, so each suffix stores its own layout style.
     */
    override val layoutStyle = AppPreferences.preferenceStore()
        .intPref(2, withSplitSuffix("yearDetails_layoutStyle"))

    override val viewPager = MediaButtonState(
        2131297113
    )

    override var arguments : Bundle? = null
        get() = field
        set(value) {
            field = value
        }

    /**
     * Throws NullPointerException when no filter has been set.
     */
    fun requireFilter(): EntityInsertAdapter {
        return filter!!
    }

    fun requireYearSource(): YearFilter {
        return yearSource!!
    }
}
