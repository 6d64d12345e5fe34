package app.library

import android.os.Handler
import android.os.HandlerThread

/** Runs the library's file tasks (deletes, tag edits) one after another off the main thread. */
object LibraryTasks {
    @JvmStatic
    val dispatcher: Handler by lazy {
        val thread = HandlerThread("library-tasks")
        thread.start()
        Handler(thread.looper)
    }
}
