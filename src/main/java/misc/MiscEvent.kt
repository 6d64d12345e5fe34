package misc

/** Posted on the event bus to make the library page redraw its list of library views. */
class MiscEvent
