package appevents

import app.ui.base.BaseFragmentEntry

/** The page a pager now shows (posted sticky by TabPagerPresenter). */
class PageFocusedEvent {
    var entry: BaseFragmentEntry? = null
}
