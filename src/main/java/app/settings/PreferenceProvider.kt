package app.settings

import com.frybits.rx.preferences.rx3.Rx3Preference
import optional.Preference2
import settings.AppPreferences
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A text setting read as a property from the first of [keys] that holds a stored value (so a
 * screen can fall back to a shared setting); the first key when none does. Empty by default.
 * [owner] is the screen's presenter. The setting is looked up on first read.
 */
class PreferenceProvider(private val owner: Any?, private val keys: List<String>) :
    ReadOnlyProperty<Any?, Rx3Preference<String>> {
    private var preference: Rx3Preference<String>? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): Rx3Preference<String> =
        preference ?: run {
            val stored = AppPreferences.sharedPreferences()
            val key = keys.firstOrNull { stored.contains(it) } ?: keys.first()
            Preference2(key, "")
        }.also { preference = it }
}
