package events

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import core.AppContext

/** A short message shown as a toast. */
object ToastEvent {
    @JvmStatic
    fun show(resId: Int) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(AppContext.context, resId, Toast.LENGTH_SHORT).show()
        }
    }
}
