package focusevents

/** Another page of a pager took the focus. */
class FocusChangedEvent
