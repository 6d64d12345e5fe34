package app.settings.defaults

import app.settings.Setting
import settings.AppPreferences

/**
 * Makes a setting the first time it is read; [kind] says which.
 * 5: the queue list's view mode (queueState_viewMode, 1 to 14, default 1).
 */
class SettingProvider(private val kind: Int) : () -> Setting<Int> {
    override fun invoke(): Setting<Int> = when (kind) {
        5 -> IntSetting("queueState_viewMode", 1)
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
