package events

import pager.PageInfo

/** The page on show (sticky). */
class CurrentPageEvent(val page: PageInfo)

/** Another page of a pager was selected, or the pages changed. */
class PageChangedEvent

/** Asks lists to scroll to the top (value true). */
class FastScrollEvent(val value: Boolean)
