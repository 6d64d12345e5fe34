package app.preferences

import app.compat.MiscUtilsKt
import app.device.DeviceInfo
import com.frybits.rx.preferences.rx3.Rx3Preference
import optional.Preference2
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A list screen's metadata model (the row template text) read as a property: the setting under
 * [key], or under the key with the split suffix on tablets, whose default is [splitDefault].
 * [owner] is the screen's presenter. The setting is made on first read.
 */
class MetadataPreference(
    private val owner: Any?,
    private val key: String,
    private val defaultValue: String,
    private val splitDefault: String,
) : ReadOnlyProperty<Any?, Rx3Preference<String>> {
    private var preference: Rx3Preference<String>? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): Rx3Preference<String> =
        preference ?: (if (DeviceInfo.isTablet()) Preference2(MiscUtilsKt.withSplitSuffix(key), splitDefault)
        else Preference2(key, defaultValue)).also { preference = it }
}
