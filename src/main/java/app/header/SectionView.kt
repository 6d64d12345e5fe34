package app.header

import android.content.Context
import android.view.View

/** A screen with a title bar over its list: the views the presenter's behaviours colour and move. */
interface SectionView {
    val titleView: View

    val toolbarView: View

    val mainStatusBar: View

    fun getViewContext(): Context

    /** Whether the title bar collapses while the list scrolls. */
    fun isCollapsible(): Boolean

    /** Whether the screen shows a filter field. */
    fun isFilterVisible(): Boolean
}
