package app.settings.defaults

import app.settings.Setting
import settings.AppPreferences

/**
 * Makes a setting the first time it is read; [kind] says which.
 * 5: what happens at the end of the queue (queueCompletion_mode, 1 to 14, default 1), which the
 *    queue menu's mode items choose.
 */
class SettingProvider(private val kind: Int) : () -> Setting<Int> {
    override fun invoke(): Setting<Int> = when (kind) {
        5 -> IntSetting("queueCompletion_mode", 1)
        else -> throw IllegalArgumentException("Unknown setting kind $kind")
    }

    private class IntSetting(private val key: String, private val defaultValue: Int) : Setting<Int> {
        override var value: Int
            get() = AppPreferences.getPreferences().getInt(key, defaultValue)
            set(value) {
                AppPreferences.getPreferences().edit().putInt(key, value).apply()
            }
    }
}
