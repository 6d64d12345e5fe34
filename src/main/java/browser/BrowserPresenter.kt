package browser

/** A browsable entry (a folder or a playable) of a media browser screen. */
interface BrowserItem {
    val title: String
}

/** A media browser screen; [view] is null while no view is bound. */
interface BrowserPresenter {
    val view: Any?

    /** Loads the browsed entries again. */
    fun reload()

    /** Shows the current entries in the view. */
    fun refreshView()
}
