package app.equalizer.presets

import android.content.Context
import settings.AppPreferences

/**
 * Work the DSP controller runs on its executor. Kind 1 installs the built-in equalizer presets:
 * each one's preamp and gain table (string resources) become preset files for every band count,
 * and dspSettings_presetsInstalled records that they are there.
 */
class PresetInstallTask(@JvmField val kind: Int, @JvmField val target: Any, @JvmField val context: Context) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                val resources = context.resources
                for (preset in BuiltInPresets(0).presets) {
                    val preamp = resources.getString(preset.preampRes).toDouble()
                    val gains = resources.getStringArray(preset.bandsRes).map { it.toDouble() }.toDoubleArray()
                    BuiltInPresets.generateFixedPresets(preset.name, preamp, gains)
                }
                AppPreferences.prefs().edit().putBoolean("dspSettings_presetsInstalled", true).apply()
            }
        }
    }
}
