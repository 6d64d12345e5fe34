package remoteconfig

import settings.AppPreferences
import kotlin.reflect.KProperty

/**
 * A remote configuration value (the ad unit ids). No remote configuration service is reached: the
 * value is the one stored under its key, "" when none is.
 */
class StringConfigValue(private val key: String) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): String =
        AppPreferences.getSharedPreferences().getString(key, "") ?: ""
}
