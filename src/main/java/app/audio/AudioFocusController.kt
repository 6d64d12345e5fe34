/*
 * Requests and releases Android audio focus for playback, and turns focus changes into
 * GenericEvent posts. onCreate must run first, because it sets the lateinit audioManager used by
 * requestFocus and abandonFocus. On API 26 and later, requestFocus stores its AudioFocusRequest in
 * the shared AudioFocusState so that abandonFocus can release that same request. Older APIs use
 * the deprecated listener-based calls with this object as the listener. The volume, stop and obey
 * settings and the resumeOnGain flag that steer onAudioFocusChange all live in AudioFocusState.
 */
package app.audio

import android.content.Context
import android.media.AudioManager
import app.actions.ResourceUtils
import app.media3.MediaActions.Companion.systemServiceName
import app.event.GenericEvent
import app.event.SeekPosition
import android.media.AudioFocusRequest
import app.helpers.AudioHelper
import app.helpers.LogTagged
import app.playback.LifecycleCallbacks
import app.util.AppUtils
import com.google.android.gms.cast.framework.CastContext

class AudioFocusController : LifecycleCallbacks,
        AudioManager.OnAudioFocusChangeListener, LogTagged {

    lateinit var audioManager: AudioManager
    val focusState = AudioFocusState()

    override fun onCreate(context: Context) {
        // From API 23 the typed lookup is used, and the !! throws if it returns null. Older
        // versions look the service up by name.
        if (ResourceUtils.isAtLeastSdk(23)) {
            audioManager = context.getSystemService(AudioManager::class.java)!!
        } else {
            @Suppress("DEPRECATION")
            audioManager = context.getSystemService(systemServiceName(AudioManager::class.java)) as AudioManager
        }
    }

    override fun onStart(context: Context) {
    }

    override fun onStop(context: Context) {
    }

    override fun onDestroy(context: Context) {
    }

    fun abandonFocus() {
        if (ResourceUtils.isAtLeastSdk(26)) {
            // Releases the exact request saved by requestFocus, then clears it. A repeated call on
            // API 26 and later therefore does nothing.
            focusState.focusRequest?.let { request ->
                audioManager.abandonAudioFocusRequest(request)
            }
            focusState.focusRequest = null
        } else {
            // The pre-26 release passes this listener, matching the listener given to
            // requestAudioFocus.
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(this)
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        AppUtils.logDebug(this, "audiofocus change: $focusChange")

        // When obeyFocusRequests is false, every focus change is only logged.
        if (focusState.obeyFocusRequests) {
            // While a cast session plays media, focus changes on the device are ignored
            val castSession = CastContext.getSharedInstance()?.sessionManager?.currentCastSession
            var useCastSession = false
            if (castSession != null) {
                // A null remote media client counts as having no media, so the device still
                // reacts.
                val hasMedia = castSession.remoteMediaClient.let { client ->
                    client != null && client.hasMediaSession()
                }
                if (hasMedia) {
                    useCastSession = true
                }
            }

            if (!useCastSession) {
                when (focusChange) {
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                        // A volume of 0 is handled like a transient loss. Otherwise the volume
                        // becomes a float fraction: the default 10 gives 10 / 100f = 0.1f, posted
                        // under data code 8.
                        val volume = focusState.volume
                        if (volume == 0) {
                            GenericEvent.postAction(54)
                            focusState.resumeOnGain = true
                        } else {
                            val v = volume / 100.toFloat()
                            GenericEvent.postData(8, v)
                        }
                    }
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                        GenericEvent.postAction(54)
                        focusState.resumeOnGain = true
                    }
                    // resumeOnGain is not set here, so a later gain after a permanent loss does
                    // not post action 53.
                    AudioManager.AUDIOFOCUS_LOSS -> {
                        if (focusState.stopOnLoss) {
                            GenericEvent.postAction(2)
                        }
                    }
                    AudioManager.AUDIOFOCUS_GAIN -> {
                        // Posts 1f under the same data code 8 that ducking uses. resumeOnGain is
                        // not cleared afterwards.
                        val v = 1f
                        GenericEvent.postData(8, v)
                        if (focusState.resumeOnGain && SeekPosition.getPosition() != 2) {
                            GenericEvent.postAction(53)
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    fun requestFocus(): Boolean {
        val request = if (ResourceUtils.isAtLeastSdk(26)) {
            val req = AudioHelper.enableDelayedFocusGain(
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(focusState.audioAttributes)
            ).setOnAudioFocusChangeListener(this)
            // The request pauses when ducked if the volume is 0 or if focus requests are not
            // obeyed.
            val willPause = if (focusState.volume == 0) { true } else { !focusState.obeyFocusRequests }
            req.setWillPauseWhenDucked(willPause).build().also {
                // The request is saved before it is submitted, so abandonFocus can release it.
                focusState.focusRequest = it
            }.let {
                @Suppress("DEPRECATION")
                audioManager.requestAudioFocus(it)
            }
        } else {
            @Suppress("DEPRECATION")
            audioManager.requestAudioFocus(this, 3, 1)
        }

        // A delayed result arms resumeOnGain, so the later AUDIOFOCUS_GAIN callback posts action
        // 53. A delayed result also makes this method return false, and any other result clears
        // the flag.
        focusState.resumeOnGain = request == AudioManager.AUDIOFOCUS_REQUEST_DELAYED
        return request == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }
}
