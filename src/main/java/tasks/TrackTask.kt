package tasks

import app.media.Track2

/** Background work on one track; [kind] picks the work as in [TaskRunnable]. */
class TrackTask(private val track: Track2, private val kind: Int) : Runnable {
    override fun run() {
        TaskRunnable(track, kind).run()
    }
}
