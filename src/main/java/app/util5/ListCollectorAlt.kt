package app.util5

import androidx.work.Logger

/** Reports the interruption of background work. */
object ListCollectorAlt {
    @JvmField
    val TAG: String = "Processor"

    /** Logs that the work [workId] was interrupted ([stopped] tells whether it was running). */
    @JvmStatic
    fun interrupt(workId: String, stopped: Any?, reason: Int) {
        Logger.get().debug(TAG, "Work $workId interrupted (running: $stopped, reason $reason)")
    }
}
