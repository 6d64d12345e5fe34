package app.playback

import app.event.SeekPosition
import app.helpers.LogTagged
import optional.Preference2
import preferences.BooleanPreference
import preferences.LongListPreference
import preferences.PlayerPreferences

/**
 * The music service's playback state: the play state posted to the app, the stored playback
 * settings (shuffle and repeat modes, restored position, end-of-queue action, seek steps, ...) and
 * the service's own flags.
 */
class PlaybackSettings : LogTagged {

    val playState = SeekPosition().apply { position = 0 }

    /**
     * Each preference handle is created on first access, not when the settings object is built.
     */
    val restoredPosition: Preference2<Int> by lazy { PlayerPreferences.restoredPosition() }

    val repeatModeState: Preference2<Int> by lazy { PlayerPreferences.repeatMode() }

    val shuffleModeState: Preference2<Int> by lazy { PlayerPreferences.shuffleMode() }

    val endOfQueueAction = lazy { PlayerPreferences.endOfQueueAction() }

    val stopAfterEachTrack = lazy { PlayerPreferences.stopAfterEachTrack() }

    val keepNotification = lazy { PlayerPreferences.keepNotification() }

    val seekForwardSeconds = lazy { PlayerPreferences.seekForwardSeconds() }

    val seekBackSeconds = lazy { PlayerPreferences.seekBackSeconds() }

    fun position(): Preference2<Int> = restoredPosition

    fun repeatMode(): Preference2<Int> = repeatModeState

    fun shuffleMode(): Preference2<Int> = shuffleModeState

    /** Whether a track should restart on the same track, or jump back a track. */
    var previousRestartsTrack by BooleanPreference("playbackSettings_restartOnSkipBack", true)

    /**
     * Set once the first queue was made from the library; an empty queue then stays empty.
     */
    @JvmField
    val initialQueue = BooleanPreference("queue_initialQueue", false)
    val startEmpty by initialQueue

    var removePlayedTracks by BooleanPreference("queueState_removeAfterPlayed", false)

    var hasGoodLibrarySize by BooleanPreference("scanner_hasGoodLibrarySize", false)

    /** Announce track changes to other apps (BroadcastEvent). */
    var broadcastTrackChange by BooleanPreference("playbackSettings_broadcastTrackChange", true)

    private val shutdownTimesPref: List<Long> by LongListPreference("musicSessionsSettings_shutdownTimes")

    /** When the service stopped lately (at most 10, oldest first), in ms. */
    fun getShutdownTimes(): List<Long> = shutdownTimesPref

    /**
     * These flags are plain fields, not preferences, so a new PlaybackSettings always starts them
     * at false; the startup task sets isRunning.
     */
    var forceMono: Boolean = false

    var stopAfterCurrent: Boolean = false

    var isForeground: Boolean = false

    var isRunning: Boolean = false

    var shutdownLoopDetected: Boolean = false

    companion object {
        /** The delegated settings (restart on skip back, initial queue made), for their setters. */
        @JvmField
        val properties: Array<kotlin.reflect.KProperty<Any?>> = arrayOf(
            PlaybackSettings::previousRestartsTrack as kotlin.reflect.KProperty<Any?>,
            PlaybackSettings::startEmpty as kotlin.reflect.KProperty<Any?>
        )
    }
}
