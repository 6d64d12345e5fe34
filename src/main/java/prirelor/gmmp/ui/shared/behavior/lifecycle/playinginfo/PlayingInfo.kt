package prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.View
import app.functions.Aesthetic
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import prirelor.gmmp.util.Logger

/** The playing track as the playing-info header shows it. */
open class Track(
    val title: String? = null,
    val artist: String? = null,
    val album: String? = null,
    /** Length in seconds. */
    val duration: Int = 0,
    /** The file that plays. */
    val filename: String? = null
) {
    /** The second header line: artist and album. */
    open fun displayName(): String? =
        listOfNotNull(artist?.takeIf { it.isNotBlank() }, album?.takeIf { it.isNotBlank() })
            .joinToString(" - ").ifEmpty { null }

    override fun equals(other: Any?): Boolean = other is Track && other.javaClass == javaClass &&
        other.title == title && other.artist == artist && other.album == album && other.duration == duration

    override fun hashCode(): Int = listOf(title, artist, album, duration).hashCode()
}

/** No track is playing. */
class EmptyTrack : Track()

/** The playing track changed (sticky): newTrack when it is another file than before. */
class TrackChangeEvent(val track: Track = EmptyTrack(), val newTrack: Boolean = true) {
    /** The same file as before (only its details changed). */
    val isSameTrack: Boolean
        get() = !newTrack
}

/** The track that plays next changed (sticky). */
class WidgetProvider(val track: Track?)

/** The header's two lines. */
data class WidgetSize(val title: String, val subtitle: String)

/** What the metadata lines are filled from: the track, the next one, and the queue position and size. */
data class WidgetBinding(val track: Track, val nextTrack: Track?, val position: Int, val queueSize: Int)

/** The lines of a playing-info header: filled from the metadata and colours, read one by one. */
interface MetadataLines {
    fun update(metadata: WidgetBinding, colors: Map<Int, Int>)
    fun count(): Int
    fun getLine(index: Int): Array<CharSequence>
}

/** What the header shows now. */
class PlayingInfo {
    var track: Track? = null
    var title: String = ""
    var titleSet: Boolean = false
    var animate: Boolean = true
    var lines: MetadataLines? = null
    var metadata: WidgetBinding? = null
}

/** The state of a playing-info header. */
interface PlayingInfoState {
    val info: PlayingInfo

    fun current(): PlayingInfo = info
}

/** A view with a playing-info header (title, metadata lines, duration). */
interface PlayingInfoView {
    fun rootView(): View
    fun setTitle(title: String)
    fun setMetadata(size: WidgetSize?, animate: Boolean)
    fun colorMap(): Map<Int, Int>

    /** Length in seconds. */
    fun setDuration(seconds: Int)
    fun setLine(index: Int, line: Array<CharSequence>)
    fun unbindLines(lines: MetadataLines)
    fun updateLines(metadata: WidgetBinding)
}

/** The queue as the header counts it: position and size. */
class QueueInfo {
    var queueSize: Int = 0
    var lastSize: Int = 0
    private val positionSubject = BehaviorSubject.createDefault(0)
    var position: Int
        get() = positionSubject.value ?: 0
        set(value) = positionSubject.onNext(value)

    /** The position, then each change of it. */
    fun positionSource(): PositionSource = PositionSource(positionSubject)

    /** Position and size, taken together. */
    fun snapshot(): Pair<Int, Int> {
        lastSize = queueSize
        return Pair(position, queueSize)
    }

    companion object {
        @JvmStatic
        var current: QueueInfo = QueueInfo()

        /** The size of the queue as last counted. */
        @JvmStatic
        fun size(): Int = current.queueSize
    }
}

/** The stream of queue positions (value). */
class PositionSource(val value: Observable<Int>)

/** The main thread's handler. */
object MainHandler {
    @JvmStatic
    val handler: Handler = Handler(Looper.getMainLooper())
}

/** Colour settings of the theme (the Aesthetic store). */
object ThemeSettings {
    @JvmStatic
    fun colorPreferences(): SharedPreferences = Aesthetic.get().preferences
}

object Helpers {
    @JvmStatic
    fun log(source: Any, message: String) = Logger.debug(source, message)

    /**
     * The value of [key] in [preferences] (a key starting with "!" is a colour key of the
     * theme, read as an int), then each change of it; null when the key is empty.
     */
    @JvmStatic
    fun observeSetting(preferences: SharedPreferences, key: String, default: Any?): Observable<Any>? {
        val name = key.removePrefix("!")
        if (name.isEmpty()) return null
        return Observable.create { emitter ->
            fun read(): Any = preferences.all[name] ?: default ?: ""
            emitter.onNext(read())
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed ->
                if (changed == name) emitter.onNext(read())
            }
            preferences.registerOnSharedPreferenceChangeListener(listener)
            emitter.setCancellable { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
        }
    }
}
