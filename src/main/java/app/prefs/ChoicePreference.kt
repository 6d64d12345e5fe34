package app.prefs

import app.player3.OrientationSource
import optional.Preference2
import kotlin.reflect.KProperty

/**
 * A string setting kept apart for portrait and landscape: the landscape value is stored under
 * "<key>_landscape". Each orientation has its own default.
 */
class ChoicePreference(
    private val orientation: OrientationSource?,
    val key: String,
    private val portraitDefault: String,
    private val landscapeDefault: String
) {
    /** The preference of the current orientation; the property is not read. */
    fun delegateFor(property: KProperty<*>?): Preference2<String> =
        if (orientation?.isLandscape() == true) Preference2(key + "_landscape", landscapeDefault)
        else Preference2(key, portraitDefault)

    /** Read as a property delegate: the value for the current orientation. */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): String = delegateFor(property).value

    /** The value for the current orientation. */
    val value: String
        get() = delegateFor(null).value
}
