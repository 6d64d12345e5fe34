package preferences

import settings.AppPreferences
import kotlin.reflect.KProperty

/**
 * A remote configuration number (the app-open ad cooldown). No remote configuration service is
 * reached: the value is the one stored under its key, 0 when none is.
 */
class LongConfigPreference(private val key: String) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Long =
        AppPreferences.getSharedPreferences().getLong(key, 0L)
}
