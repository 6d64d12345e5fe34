/*
 * Routes playback commands to one of several player engines and tracks the current and next audio
 * sources for them. The engine is chosen by the player type held in a shared CastPlayer2 state.
 * onCreate fills the engine map with the first registry entry plus a CastPlayer, and stores a
 * fresh audio session id in the state. onStart initializes each engine and wires its Rx chains,
 * and onDestroy tears them down and empties the map. Between those calls every PlayerBase override
 * forwards to currentEngine(), while playTrack, queueTransition and completeTransition shift
 * nextSource into currentSource and hand the next step to the MusicService.
 */
package app.cast2

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.audiofx.AudioEffect
import android.support.v4.media.session.MediaSessionCompat
import app.callbacks.PlayerCallback
import app.changelog.TaskMapper
import app.compat.ApiLevel
import app.event.AlbumHolder
import app.event.MessageEvent
import app.ext.CommonExtensions
import app.helpers.LiveDataFlows
import app.helpers.LogTagged
import app.helpers.ObservableUtils
import mainthread.MainSchedulers
import app.mappers.ContextMapper
import app.rx.SourceFactory
import schedulers.SchedulerPool as BackgroundSchedulers
import app.session.SessionReleaseMapper
import app.support.ErrorLogger
import app.util.AppUtils
import prirelor.gmmp.playback.service.MusicService
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.ExecutorService
import kotlin.reflect.KClass

class PlaybackManager(
    val context: MusicService, val service: MusicService,
    val executor: ExecutorService) : PlayerBase(),
    LogTagged {

    /**
     * Source the engine is playing. advanceSource replaces it with nextSource, and stop clears it.
     */
    var currentSource: AudioSource? = null
    var nextSource: AudioSource? = null
    var mediaSession: MediaSessionCompat? = null
    val state = CastPlayer2()
    /**
     * Engines keyed by class. The map is empty until onCreate and again after onDestroy, so during
     * those times currentEngine() is null and every !! delegation below throws.
     */
    val engines = HashMap<KClass<out PlayerBase>, PlayerBase>()

    fun currentEngine(): PlayerBase? {
        // Returns null when state.playerType has no entry, for instance before onCreate has run.
        return engines[state.playerType]
    }

    fun postError(message: String) {
        // Clears the seeking flag that queueTransition may have set, because playback stops here.
        // An empty message stops playback without posting an event.
        state.isSeeking = false
        service.stopPlayback(true)
        if (message.isNotEmpty()) {
            EventBus.getDefault().post(MessageEvent(message))
        }
    }

    fun playTrack(audioSource: AudioSource) {
        // Advancing first makes the queued next source current before the service hears that the
        // track played.
        advanceSource()

        val track = audioSource.playable

        service.markAsPlayed(track.id)

        EventBus.getDefault().post(AlbumHolder(track))

        // The stop-after settings are checked before repeat. Repeat mode value 2 resets the track
        // state and prepares the next track, and any other mode reports completion to the service.
        if (service.serviceState.stopAfterCurrent || service.serviceState.stopAfterEachTrack.value.value) {
            service.skipToNext()
        } else if (service.serviceState.repeatMode().value == 2) {
            service.resetTrackState(null)
            MusicService.prepareNextTrack(service)
        } else {
            service.onTrackCompleted()
        }
    }

    /**
     * The flag routes the source: true stores it as nextSource, false as currentSource. The engine
     * receives the same flag. A new current source drops the next one, as the engine does.
     */
    override fun setAudioSource(audioSource: AudioSource?, next: Boolean) {
        if (next) {
            nextSource = audioSource
            currentEngine()!!.setAudioSource(audioSource, true)
        } else {
            currentSource = audioSource
            nextSource = null
            currentEngine()!!.setAudioSource(audioSource, false)
        }
    }

    override fun queueTransition(audioSource: AudioSource) {
        nextSource = audioSource

        // When this preference is on, the engine performs the hand-over itself and isSeeking stays
        // set until completeTransition or start clears it. Otherwise the switch happens here at
        // once.
        if (state.positionState.pref<Boolean>().value) {
            state.isSeeking = true
            currentEngine()!!.queueTransition(audioSource)
        } else {
            // This path calls the engine's setAudioSource rather than this class's, so
            // currentSource changes only when completeTransition's advanceSource moves the
            // nextSource stored above into it. prepare(true) asks the engine to start once it is
            // prepared.
            currentEngine()!!.stop()
            currentEngine()!!.setAudioSource(audioSource, false)
            currentEngine()!!.prepare(true)

            completeTransition()
        }
    }

    /**
     * Both transition paths end here: the seeking state ends, the queued source becomes current,
     * and the service prepares the track after it.
     */
    fun completeTransition() {
        state.isSeeking = false
        advanceSource()
        service.apply {
            AppUtils.logDebug(this, "onTransitionComplete")
            MusicService.prepareNextTrack(this)
        }
    }

    override fun seekTo(position: Int) {
        currentEngine()!!.seekTo(position)
    }

    override fun setVolume(volume: Float) {
        currentEngine()!!.setVolume(volume)
    }

    override fun start() {
        state.isSeeking = false
        currentEngine()!!.start()
    }

    override fun pause() {
        currentEngine()!!.pause()
    }

    override fun stop() {
        currentEngine()!!.stop()

        // Stopping forgets both sources. advanceSource, by contrast, shifts next into current.
        nextSource = null
        currentSource = null
    }

    override fun advanceSource() {
        currentSource = nextSource
        nextSource = null
    }

    /** The local player finished the current source: the same as the cast player's playTrack. */
    fun onPlaybackComplete() {
        currentSource?.let { playTrack(it) }
    }

    /** The cast player loads one source at a time; only the local player gets a next source. */
    val singleSourceMode: Boolean
        get() = state.playerType != state.defaultPlayerType

    override fun release() {
        currentEngine()!!.release()
    }

    override fun prepare(startWhenPrepared: Boolean) {
        currentEngine()!!.prepare(startWhenPrepared)
    }

    override fun isPlaying(): Boolean {
        return currentEngine()!!.isPlaying()
    }

    override fun getPosition(): Int {
        return currentEngine()!!.getPosition()
    }

    override fun isPrepared(): Boolean {
        return currentEngine()!!.isPrepared()
    }

    override fun getDuration(): Int {
        return currentEngine()!!.getDuration()
    }

    fun setDspSession(isPlaying: Boolean) {
        val playbackState = state
        // Returns early when the requested state already matches, so repeated calls send at most
        // one open or close broadcast per change.
        if (playbackState.isPlaying == isPlaying) {
            return
        }

        AppUtils.logDebug(this, "Updating external dsp session: $isPlaying")
        // This is the audio session id that onCreate generated and stored in currentIndex.
        val audioSessionId = playbackState.currentIndex
        val action =
            if (isPlaying) "android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION"
            else "android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION"
        val intent = Intent(action)
        intent.putExtra(
            AudioEffect.EXTRA_AUDIO_SESSION,
            audioSessionId)
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.packageName)
        playbackState.isPlaying = isPlaying

        context.sendBroadcast(intent)
    }

    override fun onStart(context: Context) {
        val state = state

        // Each engine's onCreate receives the context here, so this manager's own onCreate must
        // already have filled the map.
        engines.forEach {
            it.value.onCreate(context)
        }

        try {
            // The chain hops from the main thread to io and back to main between mappers. A
            // Throwable raised synchronously while building or subscribing is logged instead of
            // aborting onStart.
            SourceFactory.forContext(context)
                .observeOn(MainSchedulers.mainThread())
                .map(ContextMapper(context))
                .observeOn(BackgroundSchedulers.io)
                .map(TaskMapper(state, 4))
                .observeOn(MainSchedulers.mainThread())
                .map(SessionAttach(state, this))
                .subscribe()
        } catch (e: Throwable) {
            ErrorLogger.log("safeRun", e.message, e)
        }

        ObservableUtils.subscribeWith(LiveDataFlows.flowOf(state.executorState, executor, this),
                PlayerCallback(this, 15))
    }

    override fun onCreate(context: Context) {
        // The typed getSystemService overload needs API 23. Older levels look the service up by
        // name and cast the result.
        val audioManager = if (ApiLevel.isAtLeast(23)) {
            context.getSystemService(AudioManager::class.java)
        } else {
            context.getSystemService(CommonExtensions.serviceName(AudioManager::class.java)) as AudioManager
        }
        val sessionId = audioManager.generateAudioSessionId()
        val state = state

        // Kept in state for setDspSession, which broadcasts it as the audio effect session.
        state.currentIndex = sessionId

        engines.apply {
            // The first registry key is the default engine type, and ReceiverFunction switches
            // playerType back to it when a cast session ends.
            put(registry.entries.first().key,
                    registry[registry.entries.first().key]?.create(state, this@PlaybackManager, executor)
                        ?: registry.entries.first().value.create(state, this@PlaybackManager, executor))
            put(CastPlayer::class, CastPlayer(state, this@PlaybackManager, executor))
        }
    }

    override fun onDestroy(context: Context) {
        super.onDestroy(context)

        // Closes the effect session only if one was opened, since setDspSession returns early
        // otherwise.
        setDspSession(false)

        val engines = engines

        engines.forEach {
            it.value.onDestroy(context)
        }
        // After clearing, currentEngine() returns null until onCreate runs again.
        engines.clear()

        SourceFactory.forContext(context)
            .observeOn(MainSchedulers.mainThread())
            .map(SessionReleaseMapper(this, 6))
            .observeOn(BackgroundSchedulers.io)
            .subscribe()

        mediaSession = null

    }

    /** The external DSP setting changed: opens or closes the audio effect control session. */
    fun setActive(active: Boolean) = setDspSession(active)

    fun delegateToService(playstate: Int) {
        return service.setPlayState(playstate)
    }
}
