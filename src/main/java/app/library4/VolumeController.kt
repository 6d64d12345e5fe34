/*
 * Reads and sets music volume as a level from 0 to 1, either on a Cast session with a remote media
 * session or on the local music stream. initVolume must run first: it chooses the target, sets
 * maxVolume and seeds normalizedVolume. The first setVolumeLevel call only records a level, and
 * later calls clamp and write it to the chosen target.
 */
package app.library4

import android.content.Context
import android.media.AudioManager
import app.actions.ResourceUtils
import app.media3.MediaActions
import com.google.android.gms.cast.framework.CastContext

class VolumeController(context: Context, private val alwaysShowUi: Boolean) {

    private val audioManager: AudioManager = if (ResourceUtils.isAtLeastSdk(23)) {
        context.getSystemService(AudioManager::class.java)!!
    } else {
        @Suppress("DEPRECATION")
        context.getSystemService(MediaActions.systemServiceName(AudioManager::class.java)) as AudioManager
    }

    /**
     * Captured once when the controller is built, so a Cast session started afterwards is not seen
     * by this instance.
     */
    private val castSession = CastContext.getSharedInstance()?.sessionManager?.currentCastSession
    private var remoteSessionActive = false
    private var volumeInitialized = false
    /**
     * -1 means no level recorded yet. setVolumeLevel checks for this value to recognise its first
     * call.
     */
    var normalizedVolume: Float = -1.0f
    private var maxVolume: Float = 0f
    var cachedVolume: Float = 0f

    fun initVolume() {
        if (volumeInitialized) return
        val castSession = castSession
        if (castSession != null) {
            val remote = castSession.remoteMediaClient
            if (remote != null && remote.hasMediaSession()) {
                remoteSessionActive = true
                maxVolume = 1.0f
                setVolumeLevel(castSession.volume.toFloat())
                cachedVolume = normalizedVolume
            }
        }
        if (!remoteSessionActive) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
            // Int divided by Float gives a fraction. Example: stream volume 7 with a maximum of 15
            // gives about 0.467.
            setVolumeLevel(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume)
            cachedVolume = normalizedVolume
        }
        volumeInitialized = true
    }

    fun setVolumeLevel(volume: Float) {
        if (volume == normalizedVolume) return
        // The first call only records the current level without touching the device.
        val firstSet = normalizedVolume == -1.0f

        normalizedVolume = when {
            volume < 0 -> 0f
            volume > 1 -> 1f
            else -> volume
        }
        if (!firstSet) {
            if (remoteSessionActive) {
                castSession?.volume = normalizedVolume.toDouble()
            } else {
                // toInt truncates, so a maximum of 15 at level 0.5 sets 7, not 8.
                val targetVolume = (maxVolume * normalizedVolume).toInt()
                audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    targetVolume,
                    if (alwaysShowUi) AudioManager.FLAG_SHOW_UI else 0
                )
            }
        }
    }
}
