package app.compat

import android.content.Context
import androidx.core.content.ContextCompat

/** Resource lookups that work on every API level. */
object Resources {
    @JvmStatic
    fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)
}
