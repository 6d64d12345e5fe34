package dialogs

import android.os.Handler
import android.os.Looper

/** The main thread's handler: work posted here runs on the UI thread. */
object MainThread {
    @JvmField
    val handler: Handler = Handler(Looper.getMainLooper())
}
