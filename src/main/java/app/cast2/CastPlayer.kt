/*
 * Plays AudioSources on a cast receiver by building MediaLoadRequestData whose media and art URLs
 * point at port 9999 on the device's Wi-Fi IP, with metadata from the track repository or the tag
 * cache. Load, seek, resume, stop and release work is wrapped in action objects and posted to the
 * main thread. currentSource and nextSource hold the playing and queued sources, and pendingTask
 * holds a delayed load that prepare scheduled but has not sent yet. onCreate must run before any
 * load, because it sets up the Wi-Fi manager, the lock and the track repository. After prepare,
 * start either replaces the pending load with an autoplay load or resumes media that is already
 * loaded.
 */
package app.cast2

import app.actions.ResourceUtils
import core.AppContext
import app.database.ReleaseAction
import app.database.ResumeAction
import app.events.EventSubscriber
import app.helpers.LogTagged
import app.helpers.MediaQueries
import app.helpers.ObservableUtils
import app.library.dao.TrackRepository
import app.media3.MediaActions
import app.repository.MediaRepository
import app.selection.adapter.DeferredCall
import app.tags.AudioTagCache
import app.util.AppUtils
import app.media.CueTrack
import app.media.Playable
import ui.library.StopAction
import android.content.Context
import android.net.Uri
import android.net.wifi.WifiManager
import android.text.format.Formatter
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import java.io.File
import java.util.Objects
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import prirelor.gmmp.data.database.GMDatabase
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import prirelor.gmmp.R

class CastPlayer(private val owner: CastPlayer2,
                 @JvmField val listener: PlaybackManager,
                 @JvmField val executor: ExecutorService) : PlayerBase(), LogTagged, EventSubscriber
{
    companion object {
        /**
         * The starting value of seekOffset and playbackPosition.
         */
        const val DEFAULT_VALUE = 0
    }

    // Handles each message by submitting a DeferredCall that carries it and this player to the
    // player's executor, so the message is handled off the calling thread.
    private class StringTaskSubmitter(private val receiver: CastPlayer) : (String) -> Unit {
        override fun invoke(message: String) {
            receiver.executor.submit(
                DeferredCall(3,
                    receiver,
                    message)
            )
        }
    }

    var castSession: CastSession? = null

    /** Serves the media and covers that the load requests point the receiver at. */
    val server = CastMediaServer()

    // Reported by getPosition; advanceToNext resets it to 0.
    @JvmField var currentIndex = 0
    private var wifiManager: WifiManager? = null
    private var dataHelper: MediaRepository? = null
    // Non-null while the delayed load from an unmuted prepare has not yet been disposed. prepare,
    // start and stopCoverLoads dispose it.
    private var pendingTask: ConsumerSingleObserver<*>? = null

    private var wifiLock: WifiManager.WifiLock? = null

    private var trackDao: TrackRepository? = null

    // Added to every target that seekTo receives.
    @JvmField var seekOffset = DEFAULT_VALUE

    @JvmField var pendingPosition = Int.MAX_VALUE

    @JvmField val statusCallback = StatusCallback(this)

    @JvmField var playing = false
    var prepared = false

    var currentSource: AudioSource? = null
    var nextSource: AudioSource? = null

    // This is the value getDuration returns.
    @JvmField var playbackPosition = DEFAULT_VALUE
    // Stores the value only; setVolume also sends it to the remote client.
    @set:JvmName("storeVolume") var volume = 1.0f

    override fun getPosition(): Int {
        return currentIndex
    }

    override fun getDuration(): Int {
        return playbackPosition
    }

    override fun isPlaying(): Boolean {
        return playing
    }

    // Does nothing remote when currentSource is null, and only marks the player unprepared.
    override fun prepare(muted: Boolean) {
        if (currentSource != null) {
            // Any earlier pending task is disposed before a new one can replace it.
            pendingTask?.let { task ->
                DisposableHelper.dispose(task)
            }

            // The muted path sends its load at once with autoplay on, and leaves no pending task.
            if (muted) {
                pendingTask = null
                currentSource?.let { currentSource -> sendLoadRequest(buildLoadRequest(currentSource, true), currentSource) }
            } else {
                // Single.just captures the source as it is now, so a later change to currentSource
                // does not affect this load.
                val single = Single.just(currentSource!!).observeOn(Schedulers.single())
                val unit = TimeUnit.MILLISECONDS
                val scheduler = Schedulers.computation()
                Objects.requireNonNull(unit, "unit is null")
                Objects.requireNonNull(scheduler, "scheduler is null")
                // The load is built 500 ms after prepare, unless start, another prepare or
                // stopCoverLoads disposes it first.
                val delayed = single.delay(500L, unit, scheduler)
                // The request and the chapter bounds are built on a computation thread after the
                // delay; only the send moves to the main thread.
                pendingTask = ObservableUtils.subscribeSink(
                    delayed.map(Function<AudioSource, Triple<MediaLoadRequestData, Int, Int>> { currentSource ->
                        Triple(buildLoadRequest(currentSource, false),
                            currentSource.previousChapterPosition(),
                            currentSource.nextChapterPosition())
                    }).observeOn(AndroidSchedulers.mainThread())
                ) { result ->
                    val (loadRequest, start, end) = result as Triple<MediaLoadRequestData, Int, Int>
                    // Sent with autoplay off, so the receiver loads the media without playing it.
                    sendLoadRequest(loadRequest, start, end)
                }
            }

            // Set even while the delayed load has not been sent yet.
            prepared = true
        } else {
            AppUtils.v(this, "Cannot prepare null audiosource")
            prepared = false
        }

    }

    // Logs the raw message, but the listener gets a localized text: the first resource string used
    // as a format with the second as its argument. A missing resource is replaced by an empty
    // string.
    fun reportError(msg: String) {
        AppUtils.v(this, msg)

        val friendlyError = String.format(
            AppContext.resources?.getString(R.string.cast_mediastore_link_custom)
                ?: "",
            AppContext.resources?.getString(R.string.cast_mediastore_link)
                ?: "")

        listener.postError(friendlyError)
    }

    override fun isPrepared(): Boolean {
        return prepared
    }

    // trackDao comes from getLyricsDao and is what buildLoadRequest queries for CueTrack metadata.
    override fun onCreate(context: Context) {
        trackDao = GMDatabase.Builder.getInstance(context)
            .getLyricsDao()

        // From API 23 the service is looked up by class; earlier releases look it up by a name
        // string.
        if (ResourceUtils.isAtLeastSdk(23)) {
            wifiManager = context.getSystemService(WifiManager::class.java)
        } else {

            wifiManager = context.getSystemService(MediaActions.systemServiceName(WifiManager::class.java)) as WifiManager
        }

        // The lock is not reference counted, so one release undoes any number of acquires; start
        // acquires it only when it is not held.
        wifiLock = wifiManager?.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "CastPlayer")
        wifiLock?.setReferenceCounted(false)
        dataHelper = MediaRepository(context)
    }

    // When buffer is true the source is queued as nextSource, otherwise it replaces currentSource;
    // no request is sent either way.
    override fun setAudioSource(audioSource: AudioSource?, buffer: Boolean) {
        if (buffer) {
            nextSource = audioSource
        } else {
            currentSource = audioSource
        }
    }

    // Loads the new source with autoplay on and only then tells the listener the transition is
    // complete; nextSource is not touched.
    override fun queueTransition(audioSource: AudioSource) {
        currentSource = audioSource
        sendLoadRequest(buildLoadRequest(audioSource, true), audioSource)
        listener.completeTransition()
    }

    // Posted to the main thread with seekOffset added, so a request for 1000 with an offset of 0
    // seeks to 1000.
    override fun seekTo(i: Int) {
        ResourceUtils.runOnMainThread(
            SeekAction(this,
                i + seekOffset)
        )
    }

    override fun setVolume(percent: Float) {
        volume = percent
        // With no cast session the volume is only stored.
        getRemoteClient()?.setStreamVolume(percent.toDouble())
    }

    // Does nothing when there is no currentSource.
    override fun start() {
        currentSource?.let { currentSource ->
            if (wifiLock?.isHeld == false) {
                wifiLock?.acquire()
            }

            val task = pendingTask
            // A pending delayed load is cancelled and replaced by an immediate autoplay load;
            // without one, the media already on the receiver is resumed.
            if (task != null) {
                DisposableHelper.dispose(task)
                pendingTask = null
                sendLoadRequest(buildLoadRequest(currentSource, true), currentSource)
            } else {
                ResourceUtils.runOnMainThread(
                    ResumeAction(this,
                        6)
                )
            }
        }
    }

    override fun pause() {
        getRemoteClient()?.pause()
    }

    // The StopAction is only queued on the main thread, so the sources are cleared before it runs.
    override fun stop() {
        ResourceUtils.runOnMainThread(
            StopAction(this,
                4)
        )
        currentSource = null
        nextSource = null
        prepared = false

        if (wifiLock?.isHeld == true) {
            wifiLock?.release()
        }
    }

    // Unlike stop, this keeps currentSource, nextSource and prepared as they are.
    override fun release() {
        ResourceUtils.runOnMainThread(
            ReleaseAction(this,
                3)
        )

        if (wifiLock != null && wifiLock?.isHeld == true) {
            wifiLock?.release()
        }
    }

    // Promotes the queued source without sending any request.
    override fun advanceSource() {
        currentSource = nextSource
        nextSource = null
    }

    // With current A and next B, B becomes current and is loaded with autoplay on, next becomes
    // null, and A is handed to listener.playTrack.
    fun advanceToNext() {
        currentIndex = 0
        val newNext = currentSource
        currentSource = nextSource
        nextSource = null

        if (currentSource != null) {
            currentSource?.let { currentSource -> sendLoadRequest(buildLoadRequest(currentSource, true), currentSource) }
        }

        if (newNext != null) {
            listener.playTrack(newNext)
        }
    }

    fun getRemoteClient(): RemoteMediaClient? {
        // Returns null when there is no session.
        return castSession?.remoteMediaClient
    }

    // Returns an empty string when there is no Wi-Fi manager or connection info.
    private fun getLocalIpAddress(): String {
        val wifiInfo = wifiManager?.connectionInfo
        if (wifiInfo != null) {
            val ip = Formatter.formatIpAddress(wifiInfo.ipAddress)
            if (ip != null) {
                return ip
            }
        }

        return ""
    }

    // Uses the source's surrounding chapter offsets as the position bounds for the load.
    private fun sendLoadRequest(loadRequest: MediaLoadRequestData, audioSource: AudioSource) {
        sendLoadRequest(loadRequest, audioSource.previousChapterPosition(), audioSource.nextChapterPosition())
    }

    private fun sendLoadRequest(loadRequest: MediaLoadRequestData, minPosition: Int, maxPosition: Int) {
        // The request and its bounds are carried to the main thread inside a LoadMediaAction.
        ResourceUtils.runOnMainThread(LoadMediaAction(this, loadRequest, minPosition, maxPosition))

    }

    // Offers the playable to the media server before building the URLs that point at it. The media
    // URL, the art URL and the stream duration all use this playable's id and tag.
    private fun buildLoadRequest(song: AudioSource, autoplay: Boolean): MediaLoadRequestData {
        val loadRequest = MediaLoadRequestData.Builder()
        val tag = AudioTagCache.getTag(song.playable.path)
        server.offer(song.playable)
        val image: WebImage

        val metadata: MediaMetadata
        val playable: Playable = song.playable
        // CueTrack metadata comes from the track repository by id; if onCreate has not run or no
        // track matches, the title, artist and album are left unset.
        if (playable is CueTrack) {
            metadata = MediaMetadata(3)

            trackDao?.let { trackDao ->
                val track = trackDao.getTrackById(playable.id)
                if (track != null) {
                    metadata.putString(
                        "com.google.android.gms.cast.metadata.TITLE",
                        track.name
                    )
                    metadata.putString(
                        "com.google.android.gms.cast.metadata.ARTIST",
                        MediaQueries.artistSortKey(track)
                    )
                    metadata.putString(
                        "com.google.android.gms.cast.metadata.ALBUM_TITLE",
                        track.album
                    )
                }
            }

            image = WebImage(Uri.parse("http://" + getLocalIpAddress() + ":9999/art?id=" + playable.id))
        } else {
            metadata = MediaMetadata(3)

            val cueTitle = tag.getTrackName()
            // A blank tag title falls back to the file name, so a title of "  " with the file
            // "/music/a.flac" gives "a.flac".
            val cueTitleStripped: String? = if (cueTitle.isBlank()) {
                null
            } else {
                cueTitle
            }

            metadata.putString(
                "com.google.android.gms.cast.metadata.TITLE",
                cueTitleStripped ?: File(tag.getFilename()).name
            )
            metadata.putString(
                "com.google.android.gms.cast.metadata.ARTIST",
                MediaQueries.artistSortKeyNoCase(tag)
            )
            metadata.putString(
                "com.google.android.gms.cast.metadata.ALBUM_TITLE",
                tag.getAlbum()
            )

            image = WebImage(Uri.parse("http://" + getLocalIpAddress() + ":9999/art?id=" + song.playable.id))
        }

        metadata.addImage(image)
        // The tag length is multiplied by 1000 for the stream duration, so 245 becomes 245000. The
        // load starts at startingPosition unchanged.
        return loadRequest.setMediaInfo(
            MediaInfo.Builder("http://" + getLocalIpAddress() + ":9999/chromecast?id=" + song.playable.id)
                .setStreamType(1)
                .setMetadata(metadata)
                .setContentType("audio/*")
                .setStreamDuration(tag.getLength() * 1000L)
                .build()
        )
            .setAutoplay(autoplay)
            .setCurrentTime(song.startingPosition.toLong())
            .build()
    }

    /** Drops the deferred load still waiting for the receiver (the cast session is going). */
    fun stopCoverLoads() {
        // Leaves any load that was already sent untouched.
        pendingTask?.let { task -> DisposableHelper.dispose(task) }
        pendingTask = null
    }

    // Uses the LogTagged default tag.
    override val logTag: String
        get() = super.logTag
}
