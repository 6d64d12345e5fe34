package support

import android.content.Context
import app.actions.FileDeleteActions

/**
 * Background work on a list of items that needs a context. Kind 0: the items are the track
 * queries of a confirmed delete; their files are deleted together.
 */
class ContextTask(private val kind: Int, private val items: ArrayList<*>, private val context: Context) : Runnable {
    override fun run() {
        when (kind) {
            0 -> FileDeleteActions.zipAndSubscribe(context, items)
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
