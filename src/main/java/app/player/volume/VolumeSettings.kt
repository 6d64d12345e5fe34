/*
 * Holds the in-memory output route together with persisted settings for switching volume by route:
 * the delay, the restore mode, default volumes on a 0 to 10 scale, and the last volume fraction
 * for each route.
 */
package app.player.volume

import preferences.FloatPreference
import preferences.IntPreference

class VolumeSettings {
    // 0 speaker, 1 headset, 2 bluetooth
    var state = 0

    /**
     * Delay in milliseconds before a restored volume is applied.
     */
    val delay by IntPreference("volumeModifier_delay", 100)
    // 1 restores the default volume, 2 the last used volume
    val mode by IntPreference("volumeModifier_mode", 0)
    val speakerDefaultVolume by FloatPreference("volumeModifier_speakerDefaultVolume", 3.3f)
    val headsetDefaultVolume by FloatPreference("volumeModifier_headsetDefaultVolume", 3.3f)
    val bluetoothDefaultVolume by FloatPreference("volumeModifier_bluetoothDefaultVolume", 3.3f)
    /**
     * -1 means no volume has been saved yet; these are written by
     * VolumeController.applyDefaultVolume.
     */
    var speakerLastVolume by FloatPreference("volumeModifier_speakerLastVolume", -1f)
    var headsetLastVolume by FloatPreference("volumeModifier_headsetLastVolume", -1f)
    var bluetoothLastVolume by FloatPreference("volumeModifier_bluetoothLastVolume", -1f)
}
