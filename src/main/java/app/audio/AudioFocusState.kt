/*
 * Holds the audio focus state shared with AudioFocusController. This covers the resumeOnGain flag,
 * the pending AudioFocusRequest, three preference-backed settings (volume defaults to 10, read as
 * a percentage) and the attributes attached to every focus request.
 */
package app.audio

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import preferences.BooleanPreference
import preferences.IntPreference

class AudioFocusState {

    // Set when playback should resume once focus is gained again
    var resumeOnGain: Boolean = false
    var focusRequest: AudioFocusRequest? = null
    val volume by IntPreference("audioFocus_volume", 10)
    val stopOnLoss by BooleanPreference("audioFocus_stopOnLoss", true)
    val obeyFocusRequests by BooleanPreference("audioFocus_obeyRequests", true)
    val audioAttributes: AudioAttributes
    init {
        audioAttributes = AudioAttributes.Builder()
            .setUsage(1)
            .setContentType(2)
            .build()
    }
}
