package audio

import preferences.BooleanPreference
import kotlin.reflect.KProperty

/**
 * What AudioStateMonitor reacts to, and what it paused: the output-route settings (pause when the
 * audio becomes noisy; resume or start when a headset, HDMI or Bluetooth output connects), the
 * dock and power settings, and the flags that remember a pause it caused. The flags live in
 * memory; the settings are the routingSettings_* preferences.
 */
class NoisyReceiverState {

    /** A boolean kept in memory, readable and writable through its property (a delegate). */
    class Flag(private var value: Boolean) {
        fun get(property: KProperty<*>?): Boolean = value

        fun set(property: KProperty<*>?, value: Boolean) {
            this.value = value
        }

        operator fun getValue(owner: Any?, property: KProperty<*>?): Boolean = value

        operator fun setValue(owner: Any?, property: KProperty<*>?, value: Boolean) {
            this.value = value
        }
    }

    /** A boolean setting read through its property, like the flags. */
    class Setting(key: String, defaultValue: Boolean) {
        private val preference = BooleanPreference(key, defaultValue)

        fun get(property: KProperty<*>?): Boolean = preference.getValue(property)

        operator fun getValue(owner: Any?, property: KProperty<*>?): Boolean = preference.getValue(property)
    }

    /** Set when the monitor paused playback because the audio became noisy (delegates[0]). */
    @JvmField
    val pausedByNoise = Flag(false)

    /** The same flag, reset when the monitor is destroyed. */
    @JvmField
    val registered: Flag = pausedByNoise

    /** Pause when the audio becomes noisy, e.g. a headset is unplugged (delegates[1]). */
    @JvmField
    val pauseOnNoisy = Setting("routingSettings_pauseOnNoisy", true)

    var pausedByNoisy: Boolean by pausedByNoise

    /** Cleared when playback starts again. */
    var noisyReceiverState: Boolean by pausedByNoise

    fun isPausedByNoisy(): Boolean = pausedByNoisy

    val resumeOnHeadset: Boolean by Setting("routingSettings_smartResumeHeadset", true)
    val playOnHeadset: Boolean by Setting("routingSettings_alwaysResumeHeadset", false)
    val resumeOnHdmi: Boolean by Setting("routingSettings_smartResumeHdmi", true)
    val playOnHdmi: Boolean by Setting("routingSettings_alwaysResumeHdmi", false)
    val resumeOnBluetooth: Boolean by Setting("routingSettings_smartResumeBluetooth", true)
    val playOnBluetooth: Boolean by Setting("routingSettings_alwaysResumeBluetooth", false)

    /** Set when the monitor paused playback on undock or power disconnect. */
    var pausedByDock: Boolean = false

    fun isPlaybackPaused(): Boolean = pausedByDock

    val pauseOnUndock: Boolean by Setting("routingSettings_pauseOnUndock", false)
    val resumeOnDock: Boolean by Setting("routingSettings_smartResumeDock", false)
    val resumeOnDockFallback: Boolean by Setting("routingSettings_alwaysResumeDock", false)
    val pauseOnPowerDisconnect: Boolean by Setting("routingSettings_pauseOnPowerDisconnect", false)
    val resumeOnPowerConnect: Boolean by Setting("routingSettings_smartResumePower", false)
    val resumeOnPowerConnectFallback: Boolean by Setting("routingSettings_alwaysResumePower", false)

    companion object {
        /** The properties behind pausedByNoise (0) and pauseOnNoisy (1). */
        @JvmField
        val delegates: Array<KProperty<Any?>> = arrayOf(NoisyReceiverState::pausedByNoisy, NoisyReceiverState::pauseOnNoisy)

        /** The same properties, under the name the monitor reads. */
        @JvmField
        val delegatedProperties: Array<KProperty<Any?>> = delegates
    }
}
