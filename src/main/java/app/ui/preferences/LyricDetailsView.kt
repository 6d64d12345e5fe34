package app.ui.preferences

import app.media.LyricLine
import app.ui.base.BaseView
import app.ui.base.ScreenHost

/** The lyrics screen as its presenter drives it. */
interface LyricDetailsView : ScreenHost, BaseView {
    /** Shows [lines]; an empty list shows the "no lyrics" text. */
    fun showLines(lines: List<LyricLine>)

    fun setTextSize(sizeSp: Int)

    fun scrollToRow(row: Int)
}
