package app.ui.queue

import app.player3.ContextProvider
import app.ui.base.ScreenHost

/**
 * The view side of the queue presenter: the queue screen and the mini player.
 */
interface BaseQueueView : ScreenHost, ContextProvider {
    /** Marks the current track of the queue as the selected row again. */
    fun updateSelection()
}
