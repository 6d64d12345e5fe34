package app.text

import java.util.Locale

/** Formatting that does not depend on the device language. */
object LocaleManager {
    @JvmStatic
    fun format(format: String, vararg args: Any?): String = String.format(Locale.ROOT, format, *args)
}
