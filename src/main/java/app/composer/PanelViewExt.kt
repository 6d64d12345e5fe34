package app.composer

import android.view.View

/** The tab strip above the composer's pages (hidden while there is only one page). */
val PanelView.tabsView: View
    get() = tabLayout
