package app.audiobook

import app.ui.base.BaseView
import app.ui.base.ScreenHost

/** A list screen of titled rows (audiobooks, podcasts) as its presenter drives it. */
interface TitledListView : ScreenHost, BaseView {
    /** Shows the rows (title, subtitle); an empty list shows [emptyText]. */
    fun showRows(rows: List<Pair<String, String>>, emptyText: String)
}

/** The presenter side: what a tap on row [position] does. */
interface TitledListActions {
    fun onRowClicked(position: Int)
}
