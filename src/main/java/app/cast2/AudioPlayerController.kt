/*
 * Runs audio through an AudioPlayer as a PlaybackEngine and keeps a current and a queued next
 * AudioSource that match what the player was given. onCreate attaches the player listeners and
 * subscribes to many preference streams on a scheduler built from the executor. Each stream passes
 * new values to a callback object bound to the player or to this controller. Player events come
 * back through eventSubject, and they are handled on the same executor. When a track ends or
 * fails, advanceSource moves next into current before the service is told, so the service sees the
 * track that now plays.
 */
package app.cast2

import app.event.CountEvent
import app.event.IndexHolder
import app.event.GenericEvent
import app.helpers.LogTagged
import app.helpers.ObservableUtils
import app.helpers.containsAnyIgnoreCase
import app.util.AppUtils
import core.AppContext
import app.callbacks.PlayerCallback
import app.callbacks.SettingsCallback
import app.callbacks.ActionHandler
import app.callbacks.EqualizerCallback
import app.media.controls.ServiceAction
import app.functions.CallbackDispatcher
import app.functions.TaskHandler
import app.functions.ConfigureDialogFunction
import app.dispatch4.StateDispatcher
import app.library.CallbackDispatcher as LibraryCallbackDispatcher
import app.playlist.MultiActionFunction
import app.actions.DialogCallback
import app.actions.MultiCaseCallback
import app.lambda.FolderTagUpdateCallback
import app.lambda.SwitchLambda
import app.menu.ChapterListener
import app.purchase.DelegatingAdapter
import app.listeners.PlaybackCompleteListener
import app.tasks.PlayerTask
import app.events.EventSubscriber
import audio.effects.EffectBase as DspState
import dsp.DspEffect as DspStateEnabled
import misc.AdsCallbackAdapter
import playback.CrossfadeCompleteCommand
import playback.PlaybackEngine
import prirelor.gmmp.R
import prirelor.gmmp.audioengine.AudioEngine
import prirelor.gmmp.audioengine.AudioPlayer
import prirelor.gmmp.audioengine.Tag
import android.content.Context
import java.util.concurrent.ExecutorService
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.schedulers.Schedulers
import autodispose2.autoDispose
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.internal.observers.LambdaObserver
import io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber
import io.reactivex.rxjava3.processors.PublishProcessor

/**
 * Sources are plain fields, and the player only learns of them through setAudioSource and
 * setNextSource. The autoDispose calls in onCreate use this controller as the scope, so every
 * subscription ends with that scope.
 */
class AudioPlayerController(val preferences: CastPlayer2, val service: PlaybackManager, val executor: ExecutorService) : PlayerBase(), LogTagged, EventSubscriber, PlaybackEngine {
    /**
     * The engine is a process-wide instance, and onDestroy shuts it down after releasing the
     * player.
     */
    val audioEngine = AudioEngine.getInstance()
    val audioPlayer = AudioPlayer()
    /**
     * A PublishProcessor delivers only to current subscribers, so events emitted before onCreate
     * subscribes are dropped.
     */
    val eventSubject: PublishProcessor<CastEvent> = PublishProcessor.create()
    var currentSource: AudioSource? = null
    /**
     * The setter is renamed on the JVM because the generated setNextSource(AudioSource?) would
     * clash with the explicit method of the same signature. Assigning the property only stores the
     * value, while setNextSource also hands the source to the player.
     */
    @set:JvmName("storeNextSource") var nextSource: AudioSource? = null
    /**
     * Only prepare sets this, and it stays false until the player reports a successful prepare.
     */
    var prepared: Boolean = false

    /**
     * The player's commands: a forced crossfade (queueTransition, a change the user started) has
     * ended, so the transition completes on the executor; the queue already stands on that track.
     */
    override val commands = PlaybackEngine.Commands { command ->
        if (command is CrossfadeCompleteCommand) {
            // advanceSource runs first, so currentSource already holds the queued track when the
            // service completes the transition.
            executor.execute { advanceSource(); service.completeTransition() }
        }
    }

    /**
     * The player value is scaled by 1000 and truncated, so 12.3456 becomes 12345.
     */
    override fun getPosition(): Int {
        return (audioPlayer.currentPosition * 1000.0).toInt()
    }

    override fun getDuration(): Int {
        return (audioPlayer.duration * 1000.0).toInt()
    }

    /**
     * The extended player call is used only when there is a starting position above zero or a
     * chapter list. A source with position 0 and no chapters uses the two-argument form, and null
     * clears the player's queued source.
     */
    fun setNextSource(next: AudioSource?) {
        AppUtils.logDebug(this, "next source " + next)
        this.nextSource = next
        if (next != null) {
            val path = next.playable.path
            val chapters = next.chapters
            val startingPosition = next.startingPosition
            if (startingPosition > 0 || chapters != null) {
                audioPlayer.setNextAudioSource(path, getFileExtension(path), startingPosition, chapters)
            } else {
                audioPlayer.setNextAudioSource(path, getFileExtension(path))
            }
        } else {
            audioPlayer.setNextAudioSource(null, null)
        }
        // updateCrossfade reads nextSource for its album check, so it runs only after the field
        // and the player are updated. It is skipped when the CountEvent count is 1.
        if (CountEvent.getCount() != 1)
            updateCrossfade()
    }

    override fun isPrepared(): Boolean {
        return prepared
    }

    /**
     * The listeners are attached first, and the event bus is registered last, so sticky events
     * arrive at a player that is already configured.
     */
    override fun onCreate(context: Context) {
        val listener = ChapterListener(this)
        audioPlayer.setOnChapterChangedListener(listener)
        audioPlayer.setOnErrorListener(DelegatingAdapter(this))
        audioPlayer.setOnCrossfadeCompleteListener(AdsCallbackAdapter(this))
        audioPlayer.setOnPlaybackCompleteListener(PlaybackCompleteListener(this))
        audioPlayer.setPreloadTime(Integer.MAX_VALUE)
        audioPlayer.setAudioSessionId(preferences.currentIndex)
        // This scheduler wraps the executor, so preference handlers run on executor threads, like
        // event handling and the crossfade completion.
        val scheduler = Schedulers.from(executor)
        val volumeChanges = preferences.volumeState.pref<Int>().asObservable().observeOn(scheduler)
        run {
            // Errors go to ObservableUtils.defaultConsumer(), and the completion and subscription
            // hooks do nothing. The subscriptions below follow the same pattern.
            volumeChanges.autoDispose(this@AudioPlayerController).subscribe(LambdaObserver(ObservableUtils.toConsumer(PlayerCallback(audioPlayer, 14)), ObservableUtils.defaultConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }

        val muteChanges = preferences.muteState.pref<Int>().asObservable().observeOn(scheduler)
        run {
            muteChanges.autoDispose(this@AudioPlayerController).subscribe(LambdaObserver(ObservableUtils.toConsumer(SettingsCallback(audioPlayer, 9)), ObservableUtils.defaultConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }

        val seekChanges = preferences.seekState.pref<Int>().asObservable().observeOn(scheduler)
        run {
            seekChanges.autoDispose(this@AudioPlayerController).subscribe(LambdaObserver(ObservableUtils.toConsumer(ActionHandler(audioPlayer, 8)), ObservableUtils.defaultConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }

        val streamChanges = preferences.streamState.pref<Boolean>().asObservable().observeOn(scheduler)
        run {
            streamChanges.autoDispose(this@AudioPlayerController).subscribe(LambdaObserver(ObservableUtils.toConsumer(app.ui.actions.ActionHandler(audioPlayer, 13)), ObservableUtils.defaultConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }
        val durationChanges = preferences.lazyState.pref<Boolean>().asObservable().observeOn(scheduler)
        run {
            durationChanges.autoDispose(this@AudioPlayerController).subscribe(LambdaObserver(ObservableUtils.toConsumer(EqualizerCallback(audioPlayer, 13)), ObservableUtils.defaultConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }
        val queueChanges = preferences.durationState.pref<Int>().asObservable().observeOn(scheduler)
        run {
            queueChanges.autoDispose(this@AudioPlayerController).subscribe(LambdaObserver(ObservableUtils.toConsumer(TaskHandler(10, audioPlayer, preferences)), ObservableUtils.defaultConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }
        val errorChanges = preferences.errorState.pref<Int>().asObservable().observeOn(scheduler)
        run {
            errorChanges.autoDispose(this@AudioPlayerController).subscribe(LambdaObserver(ObservableUtils.toConsumer(ServiceAction(audioPlayer, 9)), ObservableUtils.defaultConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }
        val positionChanges = preferences.positionState.pref<Boolean>().asObservable().observeOn(scheduler)
        run {
            positionChanges.autoDispose(this@AudioPlayerController).subscribe(LambdaObserver(ObservableUtils.toConsumer(ConfigureDialogFunction(this, 13)), ObservableUtils.defaultConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }
        // skip(1) drops the first value the stream emits, so this handler reacts only to later
        // changes. Streams without skip also act on that first value.
        val statusChanges = preferences.statusState.pref<Boolean>().asObservable().observeOn(scheduler).skip(1L)
        run {
            statusChanges.autoDispose(this@AudioPlayerController).subscribe(LambdaObserver(ObservableUtils.toConsumer(LibraryCallbackDispatcher(this, 13)), ObservableUtils.defaultConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }
        // statusState and metadataState both go to the same kind of handler, and updateCrossfade
        // reads both of them.
        val crossfadeModeChanges = preferences.metadataState.pref<Int>().asObservable().observeOn(scheduler).skip(1L)
        run {
            crossfadeModeChanges.autoDispose(this@AudioPlayerController).subscribe(LambdaObserver(ObservableUtils.toConsumer(LibraryCallbackDispatcher(this, 13)), ObservableUtils.defaultConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }
        val pageChanges = preferences.pageState.pref<Boolean>().asObservable().observeOn(scheduler)
        run {
            pageChanges.autoDispose(this@AudioPlayerController).subscribe(LambdaObserver(ObservableUtils.toConsumer(MultiActionFunction(6, audioPlayer, preferences)), ObservableUtils.defaultConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }
        val loadChanges = preferences.loadState.pref<Boolean>().asObservable().observeOn(scheduler).skip(1L)
        run {
            loadChanges.autoDispose(this@AudioPlayerController).subscribe(LambdaObserver(ObservableUtils.toConsumer(DialogCallback(6, audioPlayer, preferences)), ObservableUtils.defaultConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }
        // debounce passes a value only after 250 ms without a newer one. For example, 1.1, 1.2 and
        // 1.3 set within 100 ms deliver only 1.3. debounce without a scheduler emits on RxJava's
        // computation scheduler, so this handler runs there, not on the executor.
        val activeChanges = preferences.activeState.pref<Float>().asObservable().observeOn(scheduler).skip(1L).debounce(250L, TimeUnit.MILLISECONDS)
        run {
            activeChanges.autoDispose(this@AudioPlayerController).subscribe(LambdaObserver(ObservableUtils.toConsumer(StateDispatcher(11, audioPlayer, preferences)), ObservableUtils.defaultConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }
        val bufferChanges = preferences.bufferState.pref<Boolean>().asObservable().observeOn(scheduler).skip(1L)
        run {
            bufferChanges.autoDispose(this@AudioPlayerController).subscribe(LambdaObserver(ObservableUtils.toConsumer(MultiCaseCallback(7, audioPlayer, preferences)), ObservableUtils.defaultConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }
        val readyChanges = preferences.readyState.pref<Int>().asObservable().observeOn(scheduler)
        run {
            readyChanges.autoDispose(this@AudioPlayerController).subscribe(LambdaObserver(ObservableUtils.toConsumer(FolderTagUpdateCallback(6, audioPlayer, preferences)), ObservableUtils.defaultConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }
        val executorChanges = preferences.flagState.pref<Boolean>().asObservable().skip(1L).observeOn(scheduler)
        run {
            executorChanges.autoDispose(this@AudioPlayerController).subscribe(LambdaObserver(ObservableUtils.toConsumer(SwitchLambda(7, this, preferences)), ObservableUtils.defaultConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }
        val tempoStateChanges = preferences.floatState.pref<Float>().asObservable().skip(1L).observeOn(scheduler)
        run {
            tempoStateChanges.autoDispose(this@AudioPlayerController).subscribe(LambdaObserver(ObservableUtils.toConsumer(DialogCallback(5, this, preferences)), ObservableUtils.defaultConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }
        val tempoValueChanges = preferences.boolState.pref<Boolean>().asObservable().observeOn(scheduler)
        run {
            tempoValueChanges.autoDispose(this@AudioPlayerController).subscribe(LambdaObserver(ObservableUtils.toConsumer(StateDispatcher(10, this, preferences)), ObservableUtils.defaultConsumer(), Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }

        val eventScheduler = Schedulers.from(executor)
        run {
            // map is used only for its side effects. The LambdaSubscriber requests every item and
            // has ON_ERROR_MISSING as its error handler, so an exception thrown in any branch ends
            // this stream and later events go unhandled.
            eventSubject.observeOn(eventScheduler).map { event ->
                when (event) {
                    is DisconnectedEvent -> {
                        // The queued source becomes current before the service hears that playback
                        // completed.
                        advanceSource()
                        service.onPlaybackComplete()
                    }
                    is ConnectedEvent -> {
                        service.service.onChapterChanged()
                    }
                    is GameErrorEvent -> {
                        val errorCode = event.error
                        // Code 10 is logged, then an error with an empty message is posted along
                        // with action 1. Code 11 only posts an IndexHolder and logs, and it skips
                        // reportError. Any other code posts the fatal message built from the two
                        // string resources.
                        when (errorCode) {
                            10 -> {
                                reportError(errorCode)
                                service.postError("")
                                GenericEvent.postAction(1)
                            }
                            11 -> {
                                EventBus.getDefault().post(IndexHolder(errorCode))
                                AppUtils.logError(this, "Signature Error")
                            }
                            else -> {
                                reportError(errorCode)
                                service.postError(String.format(AppContext.resources?.getString(R.string.error_message_fatal) ?: "",
                                        AppContext.resources?.getString(R.string.badfile) ?: ""))
                            }
                        }
                    }
                    is ErrorEvent -> {
                        // The source is captured before advanceSource(), which makes
                        // nextSource current: the captured track is the one handed on.
                        val source = currentSource
                        // With no current source nothing happens, and nextSource stays queued.
                        if (source != null) {
                            advanceSource()
                            service.playTrack(source)
                        }
                    }
                }
                // Unit is returned so that map has an item to emit.
                Unit
            }.autoDispose(this@AudioPlayerController).subscribe(LambdaSubscriber(Functions.emptyConsumer(), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE))
        }

        // Registering delivers any sticky CountEvent and DspState at once, so this comes after the
        // player is set up.
        registerEventBus()
    }

    /**
     * With next set, only the queued source changes; currentSource and the player's current source
     * stay as they were. A new current source drops the queued one, as the player does.
     */
    override fun setAudioSource(audioSource: AudioSource?, next: Boolean) {
        if (next) {
            setNextSource(audioSource)
            return
        }
        currentSource = audioSource
        nextSource = null
        // The warning is logged when there is no path. currentSource is still assigned and
        // nextSource is still cleared.
        currentSource?.playable?.path?.let { file ->
            val extension = getFileExtension(file)
            audioPlayer.setAudioSource(file, extension)
        } ?: AppUtils.logWarning(this, "currentAudioSource is null")
    }

    /**
     * The same volume is applied to both channels.
     */
    override fun setVolume(volume: Float) {
        audioPlayer.setVolume(volume, volume)
    }

    override fun start() {
        audioPlayer.start()
    }

    override fun pause() {
        audioPlayer.pause()
    }

    override fun release() {
        audioPlayer.release()
    }

    /**
     * Unlike pause, this stops the player and forgets both sources.
     */
    override fun stop() {
        audioPlayer.stop()
        currentSource = null
        nextSource = null
    }

    override fun isPlaying(): Boolean {
        return audioPlayer.isPlaying
    }

    override fun prepare(mute: Boolean) {
        // prepared is reset first, so a null source or a failed prepare leaves it false.
        prepared = false
        currentSource?.let {
            val chapters = it.chapters
            val startingPosition = it.startingPosition
            // The branch mirrors setNextSource: the extended prepare is used only for a positive
            // starting position or a chapter list.
            prepared = if (startingPosition > 0 || chapters != null) {
                audioPlayer.prepare(startingPosition, chapters)
            } else {
                audioPlayer.prepare()
            }
            // When mute is true and prepare succeeded, playback starts at once.
            if (mute && prepared) {
                audioPlayer.start()
            }
        } ?: AppUtils.logError(this, "Cannot prepare null audiosource")
    }

    override fun seekTo(uri: Int) {
        audioPlayer.seekTo(uri)
    }

    override fun queueTransition(next: AudioSource) {
        // Re-queueing an equal source is skipped, which avoids handing it to the player again and
        // recomputing the crossfade. The crossfade is forced anyway.
        if (next != this.nextSource) {
            setNextSource(next)
        }
        // The length comes from trackState when queueState is true and is 10 otherwise. When the
        // crossfade ends, the player sends a CrossfadeCompleteCommand to commands.
        val duration = if (preferences.queueState.pref<Boolean>().value) {
            preferences.trackState.pref<Int>().value
        } else {
            10
        }
        audioPlayer.forceCrossfade(duration)
    }

    /**
     * Crossfade is off unless both positionState and statusState are true. Take a case where both
     * are true, the count is not 1, metadataState is 0, and the current track is album A, track 3.
     * A next track of album A, track 4 gives (true, true), and track 5 gives (true, false).
     * metadataState 0 with either source null falls through to (true, false).
     */
    fun updateCrossfade() {
        if (preferences.positionState.pref<Boolean>().value && preferences.statusState.pref<Boolean>().value) {
            if (CountEvent.getCount() == 1) {
                audioPlayer.setCrossfadeEnabled(true, false)
            } else if (preferences.metadataState.pref<Int>().value == 1) {
                audioPlayer.setCrossfadeEnabled(false, false)
            } else if (preferences.metadataState.pref<Int>().value == 0 && currentSource != null && nextSource != null) {
                if (currentSource!!.album == nextSource!!.playable.getAlbum() && nextSource!!.playable.getTrackNo() == 1 + currentSource!!.trackNo)
                {
                    audioPlayer.setCrossfadeEnabled(true, true)
                } else {
                    audioPlayer.setCrossfadeEnabled(true, false)
                }
            } else {
                audioPlayer.setCrossfadeEnabled(true, false)
            }
        } else {
            audioPlayer.setCrossfadeEnabled(false, false)
        }
    }

    fun updateTempo(forceReset: Boolean, divorce: Boolean, tempo: Float) {
        // The given tempo is applied only when forceReset is true and divorce is false. For
        // example, (true, false, 1.5f) sets 1.5, while (true, true, 1.5f) resets to 1.0.
        if (!divorce && forceReset) {
            audioPlayer.setTempo(tempo)
            return
        }
        audioPlayer.setTempo(1.0f)
    }

    /**
     * POSTING runs on the thread that posted, and the work is moved onto the executor through
     * scheduleDirect. The event's content is not read.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    fun onEvent(ignored: CountEvent) {

        val scheduler = Schedulers.from(executor)
        val task = PlayerTask(this)
        scheduler.scheduleDirect(task)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    fun onEvent(dspEvent: DspState) {
        // DSP is enabled only for the DspStateEnabled subtype, and any other DspState disables it.
        audioPlayer.setDSPEnabled(dspEvent is DspStateEnabled)
    }

    /**
     * Codes not listed here, such as 8, are logged as unknown.
     */
    fun reportError(errorCode: Int) {
        AppUtils.logError(this, when (errorCode) {
            4 -> "AudioEngine: Read error"
            5 -> "AudioEngine: Decode error"
            6 -> "AudioEngine: Error creating audiotrack"
            7 -> "AudioEngine: Cannot open file"
            10 -> "AudioEngine: Crossfade error"
            else -> "AudioEngine: Unknown error"
        })
    }

    override fun onDestroy(context: Context) {
        // The event bus is unregistered before release, so no sticky handler touches a released
        // player. The shared engine is shut down last.
        super.onDestroy(context)
        unregisterEventBus()
        audioPlayer.release()
        AudioEngine.shutdown()
    }

    /**
     * Only the fields change, and the player is not told. A second call in a row leaves
     * currentSource null.
     */
    override fun advanceSource() {
        currentSource = nextSource
        nextSource = null
    }

    companion object {
        /**
         * A path with nothing after a last dot gives an empty result. "book.M4B" with codec 1
         * gives "alac", and with an unlisted codec it gives "M4B", case kept. "song.flac" is
         * returned as "flac" without a codec check.
         */
        fun getFileExtension(path: String): String {
            AppUtils.afterLastDot(path)?.let {
                val fileExtension = listOf("mp4", "m4a", "m4b", "ogg", "oga")
                if (it.containsAnyIgnoreCase(fileExtension)) {
                    // these containers can hold different codecs, so the codec decides the type
                    when (Tag.getAudioCodec(path)) {
                        1 -> return "alac"
                        2 -> return "ogg"
                        3 -> return "opus"
                        else -> return it
                    }
                } else {
                    return it
                }
            } ?: return ""
        }
    }
}
