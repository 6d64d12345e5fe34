package ff

import android.content.Context
import app.functions.Aesthetic

/**
 * The theme settings the middle-generation presenters read (ThemeManager.getInstance(context)
 * .config): a view of the Aesthetic store.
 */
class ThemeManager private constructor(val aesthetic: Aesthetic) {
    val config: ThemeConfig
        get() = ThemeConfig(aesthetic.isDark())

    companion object {
        private var instance: ThemeManager? = null

        @JvmStatic
        fun getInstance(context: Context?): ThemeManager? {
            instance?.let { return it }
            val aesthetic = if (context != null) Aesthetic.init(context.applicationContext) else Aesthetic.DEFAULT
            return aesthetic?.let { ThemeManager(it).also { manager -> instance = manager } }
        }
    }
}
