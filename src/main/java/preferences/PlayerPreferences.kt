package preferences

import optional.Preference2

/** The playback settings the music service and the player read, each a stored preference. */
object PlayerPreferences {
    /** Where the current track was left, in ms (restored at the next start). */
    @JvmStatic
    fun restoredPosition(): Preference2<Int> = Preference2("playbackSettings_restoredPosition", 0)

    /** 0 no repeat, 1 repeat the queue, 2 repeat the track. */
    @JvmStatic
    fun repeatMode(): Preference2<Int> = Preference2("playbackSettings_repeatMode", 0)

    /** 0 off, 1 shuffle, 2 Auto DJ, 3 album shuffle. */
    @JvmStatic
    fun shuffleMode(): Preference2<Int> = Preference2("playbackSettings_shuffleMode", 0)

    /** What happens when the queue ends (1 wraps to the start on a skip; the others refill the queue). */
    @JvmStatic
    fun endOfQueueAction(): Preference2<Int> = Preference2("queueCompletion_mode", 1)

    @JvmStatic
    fun stopAfterEachTrack(): Preference2<Boolean> = Preference2("playbackSettings_stopAfterEachTrack", false)

    /** Keep the notification while paused. */
    @JvmStatic
    fun keepNotification(): Preference2<Boolean> = Preference2("notificationSettings_showWhenPaused", true)

    @JvmStatic
    fun seekForwardSeconds(): Preference2<Int> = Preference2("playbackSettings_seekForwardTime", 5)

    @JvmStatic
    fun seekBackSeconds(): Preference2<Int> = Preference2("playbackSettings_seekBackwardTime", 5)

    /** Keep the screen on while playing (the wake lock then holds the screen too). */
    @JvmStatic
    fun keepAwake(): Preference2<Boolean> = Preference2("playbackSettings_keepScreenOn", false)

    @JvmStatic
    fun screenWake(): Preference2<Boolean> = keepAwake()
}
