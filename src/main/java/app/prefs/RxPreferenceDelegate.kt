package app.prefs

import com.frybits.rx.preferences.rx3.Rx3Preference
import optional.Preference2
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A text setting of a screen's state, read as a reactive preference: the delegated property gives
 * the same Rx3Preference for [key] every time. [defaultValue] is the value of an unset key;
 * [fallback] stands in for a stored null.
 */
class RxPreferenceDelegate(
    @Suppress("UNUSED_PARAMETER") owner: Any?,
    key: String,
    defaultValue: String,
    fallback: String
) : ReadOnlyProperty<Any?, Rx3Preference<String>> {

    private val preference: Rx3Preference<String> = Preference2(key, defaultValue.ifEmpty { fallback })

    override fun getValue(thisRef: Any?, property: KProperty<*>): Rx3Preference<String> = preference
}
