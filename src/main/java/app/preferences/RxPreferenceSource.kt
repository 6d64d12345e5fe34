package app.preferences

import com.frybits.rx.preferences.rx3.Rx3Preference
import optional.Preference2
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * The grid size (columns) of a list screen read as a property: the stored value under [key], two
 * columns by default. [owner] is the screen's presenter. The setting is made on first read.
 */
class RxPreferenceSource(private val owner: Any?, private val key: String) : ReadOnlyProperty<Any?, Rx3Preference<Int>> {
    private var preference: Rx3Preference<Int>? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): Rx3Preference<Int> =
        preference ?: Preference2(key, 2).also { preference = it }
}
