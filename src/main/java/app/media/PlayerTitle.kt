package app.media

/** The title a detail screen shows in its (collapsing) toolbar. */
class PlayerTitle(val title: String)
