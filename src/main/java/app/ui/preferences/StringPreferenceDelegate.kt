package app.ui.preferences

import app.player3.OrientationSource
import com.frybits.rx.preferences.rx3.Rx3Preference
import optional.Preference2
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A text setting read as a property: the stored value under [key], whose default is
 * [portraitDefault], or [landscapeDefault] when [owner] reports landscape (an OrientationSource,
 * such as a presenter). The setting is made on first read.
 */
class StringPreferenceDelegate(
    private val owner: Any?,
    private val key: String,
    private val portraitDefault: String,
    private val landscapeDefault: String
) : ReadOnlyProperty<Any?, Rx3Preference<String>> {
    private var preference: Rx3Preference<String>? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): Rx3Preference<String> {
        return preference ?: run {
            val landscape = (owner as? OrientationSource)?.isLandscape() == true
            Preference2(key, if (landscape) landscapeDefault else portraitDefault).also { preference = it }
        }
    }
}
