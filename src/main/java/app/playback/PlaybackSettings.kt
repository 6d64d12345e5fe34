package app.playback

import app.event.SeekPosition
import app.helpers.LogTagged
import optional.Preference2
import preferences.BooleanPreference
import preferences.LongListPreference
import preferences.PlayerPreferences

class PlaybackSettings : LogTagged {

    val eqState = SeekPosition().apply { position = 0 }

    /**
     * Each preference handle is created on first access, not when the settings object is built.
     */
    val counter: Preference2<Int> by lazy { PlayerPreferences.counter() }

    val queuePosition: Preference2<Int> by lazy { PlayerPreferences.queuePosition() }

    val repeatState: Preference2<Int> by lazy { PlayerPreferences.repeatState() }

    val sleepTimerState: Preference2<Int> by lazy { PlayerPreferences.sleepTimerState() }

    val queueSizeState: Preference2<Int> by lazy { PlayerPreferences.queueSizeState() }

    val volumeState: Preference2<Int> by lazy { PlayerPreferences.volumeState() }

    val speedState: Preference2<Int> by lazy { PlayerPreferences.speedState() }

    val balanceState: Preference2<Int> by lazy { PlayerPreferences.balanceState() }

    /** Whether a track should restart on the same track, or jump back a track. */
    var restartOnSkipBack by BooleanPreference("playbackSettings_restartOnSkipBack", true)

    /**
     * Read-only here; only the preference store can change it.
     */
    val initialQueue by BooleanPreference("queue_initialQueue", false)

    var removeAfterPlayed by BooleanPreference("queueState_removeAfterPlayed", false)

    var hasGoodLibrarySize by BooleanPreference("scanner_hasGoodLibrarySize", false)

    val shutdownTimes: List<Long> by LongListPreference()

    /**
     * These flags are plain fields, not preferences, so a new PlaybackSettings always starts them
     * at false.
     */
    var forceMono: Boolean = false

    var wasRestarted: Boolean = false

    var pendingSave: Boolean = false

    var saved: Boolean = false
}
