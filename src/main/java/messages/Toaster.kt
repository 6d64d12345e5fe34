package messages

import android.widget.Toast
import androidx.annotation.StringRes
import core.AppContext

/** Short messages at the bottom of the screen. */
object Toaster {
    @JvmStatic
    fun show(@StringRes message: Int) {
        val context = AppContext.context ?: return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
