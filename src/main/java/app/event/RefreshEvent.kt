package app.event

/** Asks the screens to reload what they show (posted after the library or a setting changed). */
class RefreshEvent
