package events

/** Asks the screen that hosts the current page to close it (the page names no fragment type). */
class CloseEvent
