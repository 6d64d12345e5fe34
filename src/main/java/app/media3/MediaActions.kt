/*
 * Static helpers for media actions, plus array, preference and tracing utilities. Each dispatch
 * method logs the action through logMediaAction, runs a MediaQueries lookup for the chosen item,
 * and passes the resulting Flowable to postResult, which schedules a ResultRunnable on the Android
 * main thread. The list-based post methods follow the same path but schedule their own runnable
 * types directly. The remaining helpers copy, fill, compare and format array ranges, check
 * arguments through ErrorLogger, and read shared preferences. No fields exist, so no state is
 * shared between calls.
 */
package app.media3

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.PowerManager
import android.os.Trace
import android.os.storage.StorageManager
import android.view.inputmethod.InputMethodManager
import app.actions.EventPostRunnable
import actions.ItemsRunnable
import actions.MediaListRunnable
import actions.NowPlayingRunnable
import actions.QueueOrderRunnable
import actions.ResultRunnable
import kotlin.UByteArray as ListCollector
import kotlin.UShortArray as LyricUpdater
import kotlin.UIntArray as IntArrayBox
import kotlin.ULongArray as LongArrayBox
import app.changelog.TaskMapper
import app.filter.MediaFilter as EntityInsertAdapter
import app.media.QueryableItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import app.media2.AppHelpers
import app.files.LocalFile
import app.helpers.MediaQueries
import app.util3.DebugLog
import app.media.AppUtils
import app.media.Artist
import app.media.Episode
import app.media.Folder
import app.media.Playable
import app.media.Podcast
import app.media.Release
import app.media.Track
import settings.AppPreferences
import app.smartplaylist.SmartPlaylist
import androidx.sqlite.SQLiteStatement
import app.support.ErrorLogger
import app.tags.AudioTag
import text.StringUtils
import kotlin.time.DurationUnit as TimeScale
import kotlin.time.toTimeUnit
import trace.TraceNames
import java.util.Arrays
import java.util.concurrent.TimeUnit

open class MediaActions {

    /**
     * Opens a trace section under the name produced by TraceNames.traceName; Android requires a
     * matching Trace.endSection on the same thread.
     */
    open fun traceSection(name: String?) {
        Trace.beginSection(TraceNames.traceName(name))
    }

    companion object {

        // A no-op animator as long as the longest child keeps the set running for its full span.
        @JvmStatic
        fun playAnimatorsTogether(set: AnimatorSet, list: ArrayList<Animator>) {
            // The caller's list is changed: the dummy animator is inserted at index 0 before the
            // whole list is handed to the set.
            val size = list.size
            var maxEnd = 0L
            // The span of each child is its start delay plus its duration; for example, children
            // of (delay 100, duration 300) and (delay 0, duration 200) give maxEnd 400. An empty
            // list leaves maxEnd at 0.
            for (i in 0 until size) {
                val anim = list[i]
                val end = anim.startDelay + anim.duration
                if (end > maxEnd) maxEnd = end
            }
            val dummy = ValueAnimator.ofInt(0, 0)
            dummy.duration = maxEnd
            list.add(0, dummy)
            set.playTogether(list)
        }

        @JvmStatic
        fun logMediaAction(type: Int, name: String?) {
            // Only types 0, 1 and 2 produce a message; any other type returns before logging, so
            // callers passing other action types log nothing.
            val message = when (type) {
                0 -> "Playing $name"
                1 -> "Playing $name next"
                2 -> "Enqueuing $name"
                else -> return
            }
            DebugLog.warn("MediaAction", message)
        }

        @JvmStatic
        fun <T> iteratorOf(list: Array<T>): Iterator<T> = list.iterator()

        @JvmStatic
        fun hasPreference(key: String?, flag: Boolean): Boolean {
            val p = AppPreferences.preferences()
            // With flag set, the key gets a "_landscape" suffix, so "volume" is looked up as
            // "volume_landscape"; a null key then throws from the non-null assertion.
            return p.contains(if (flag) key!! + "_landscape" else key)
        }

        @JvmStatic
        fun anyPreferenceSet(keys: List<String>, landscape: Boolean): Boolean {
            // Stops at the first key that is present; an empty list yields false.
            for (key in keys) {
                if (hasPreference(key, landscape)) return true
            }
            return false
        }

        @JvmStatic
        fun returnToNowPlaying(actionType: Int) {
            // Only action types 0, 4 and 5 can trigger the jump, and only when the preference is
            // on; the NowPlayingRunnable then runs on the main thread after a 500 ms delay.
            if (actionType == 0 || actionType == 4 || actionType == 5) {
                val prefs = AppPreferences.preferences()
                if (prefs.getBoolean("uiSettings_returnToNowPlaying", false)) {
                    AndroidSchedulers.mainThread().scheduleDirect(NowPlayingRunnable(), 500, TimeUnit.MILLISECONDS)
                }
            }
        }

        @JvmStatic
        fun systemServiceName(type: Class<*>): String {
            // The returned strings match the Context service-name constants for these manager
            // classes; any other class yields an empty name.
            return when (type) {
                NotificationManager::class.java -> "notification"
                AudioManager::class.java -> "audio"
                PowerManager::class.java -> "power"
                AlarmManager::class.java -> "alarm"
                InputMethodManager::class.java -> "input_method"
                ConnectivityManager::class.java -> "connectivity"
                WifiManager::class.java -> "wifi"
                StorageManager::class.java -> "storage"
                else -> ""
            }
        }

        @JvmStatic
        fun resolveAlbumArtist(tag: AudioTag): String? {
            val albumArtist = tag.albumArtist
            // Falls back to the track artist when the album artist is null or empty, so the result
            // can still be null if both are missing.
            if (StringUtils.isNullOrEmpty(albumArtist)) {
                return tag.artist
            }
            return albumArtist
        }

        @JvmStatic
        fun clearRange(from: Int, to: Int, array: Array<Any?>) {
            // Clears the half-open range from..to, so clearRange(2, 5, a) nulls indices 2, 3 and
            // 4.
            for (i in from until to) {
                array[i] = null
            }
        }

        @JvmStatic
        fun checkRangeEnd(toIndex: Int, size: Int) {
            if (toIndex > size) {
                throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
            }
        }

        @JvmStatic
        fun copyRange(from: Int, to: Int, array: Array<Any?>): Array<Any?> {
            // Arrays.copyOfRange would pad with nulls when to exceeds the length; this check
            // throws with both numbers first.
            checkRangeEnd(to, array.size)
            return Arrays.copyOfRange(array, from, to)
        }

        @JvmStatic
        fun copyObjects(source: Array<Any?>, destinationOffset: Int, destination: Array<Any?>, start: Int, end: Int) {
            // Copies end - start elements from source[start] into destination at
            // destinationOffset; System.arraycopy throws when either range falls outside its
            // array.
            System.arraycopy(source, start, destination, destinationOffset, end - start)
        }

        @JvmStatic
        fun copyObjectsDefaulted(list: Array<Any?>, other: Array<Any?>, from: Int = 0, to: Int = list.size) {
            // With the defaults, the whole of list is copied into other starting at index 0.
            copyObjects(list, 0, other, from, to)
        }

        @JvmStatic
        fun fillRange(list: Array<Any?>, action: TaskMapper?, from: Int, to: Int) {
            // Every slot in from..to (end exclusive) receives the same action reference.
            list.fill(action, from, to)
        }

        @JvmStatic
        fun copyInts(from: Int, start: Int, end: Int, destination: IntArray, array: IntArray) {
            // Copies the elements start..end of the parameter named destination into array,
            // beginning at index from of array.
            destination.copyInto(array, from, start, end)
        }

        @JvmStatic
        fun copyBytes(from: Int, start: Int, end: Int, destination: ByteArray, array: ByteArray) {
            destination.copyInto(array, from, start, end)
        }

        @JvmStatic
        fun convertUnit(value: Long, from: TimeScale, to: TimeScale): Long = to.toTimeUnit().convert(value, from.toTimeUnit())

        @JvmStatic
        fun convertDuration(value: Long, from: TimeScale, to: TimeScale): Long = to.toTimeUnit().convert(value, from.toTimeUnit())

        @JvmStatic
        fun deepEquals(a: Array<*>?, b: Array<*>?): Boolean {
            // Same reference, including both null, is equal; otherwise a null or a size mismatch
            // decides false.
            if (a === b) return true
            if (a == null || b == null || a.size != b.size) return false
            val size = a.size
            for (i in 0 until size) {
                val av = a[i]
                val bv = b[i]
                // Identical elements are skipped before the null check, so two nulls at the same
                // index count as equal.
                if (av === bv) continue
                if (av == null || bv == null) return false
                val equal = when {
                    // Nested object arrays recurse; each primitive array kind is compared by
                    // content only against the same kind.
                    av is Array<*> && bv is Array<*> -> deepEquals(av, bv)
                    av is ByteArray && bv is ByteArray -> av.contentEquals(bv)
                    av is ShortArray && bv is ShortArray -> av.contentEquals(bv)
                    av is IntArray && bv is IntArray -> av.contentEquals(bv)
                    av is LongArray && bv is LongArray -> av.contentEquals(bv)
                    av is FloatArray && bv is FloatArray -> av.contentEquals(bv)
                    av is DoubleArray && bv is DoubleArray -> av.contentEquals(bv)
                    av is CharArray && bv is CharArray -> av.contentEquals(bv)
                    av is BooleanArray && bv is BooleanArray -> av.contentEquals(bv)
                    // Two boxes of the same kind are compared by content.
                    av is ListCollector && bv is ListCollector -> av.contentEquals(bv)
                    av is LyricUpdater && bv is LyricUpdater -> av.contentEquals(bv)
                    av is IntArrayBox && bv is IntArrayBox -> av.contentEquals(bv)
                    av is LongArrayBox && bv is LongArrayBox -> av.contentEquals(bv)
                    else -> av == bv
                }
                if (!equal) return false
            }
            return true
        }

        @JvmStatic
        fun closeWithSuppressed(sqlStatement: SQLiteStatement?, exception: Throwable?) {
            if (sqlStatement == null) return
            // Without a primary exception, a failure from close propagates to the caller.
            if (exception == null) {
                sqlStatement.close()
                return
            }
            try {
                // With a primary exception, a failure from close is handed to
                // AppHelpers.addSuppressedSafely with that exception, so the close error does not
                // replace the primary one.
                sqlStatement.close()
            } catch (error: Throwable) {
                AppHelpers.addSuppressedSafely(exception, error)
            }
        }

        @JvmStatic
        fun requireNonNull(value: Any?, name: String?) {
            // A null value goes to ErrorLogger.failNull with the given name; whether that throws
            // is up to ErrorLogger.
            if (value != null) return
            ErrorLogger.failNull(name)
        }

        @JvmStatic
        fun requireNonNegative(index: Int) {
            if (index >= 0) return
            ErrorLogger.failNegative()
        }

        @JvmStatic
        fun requireNonEmpty(value: String?, canBeEmpty: Boolean) {
            // When canBeEmpty is true the value is never checked; otherwise a null or empty string
            // goes to ErrorLogger.failEmpty.
            if (canBeEmpty || !StringUtils.isNullOrEmpty(value)) return
            ErrorLogger.failEmpty(value)
        }

        @JvmStatic
        fun asFixedList(array: Array<Any?>): List<Any?> = array.asList()

        @JvmStatic
        fun arrayToString(list: Array<Any?>, start: Int, end: Int, source: Collection<*>?): String {
            // Here end is an element count rather than an index: start 2 and end 3 render elements
            // 2, 3 and 4 as "[a, b, c]".
            val b = StringBuilder(2 + end * 3)
            b.append("[")
            for (i in 0 until end) {
                if (i > 0) b.append(", ")
                val element = list[start + i]
                // A slot holding the collection itself is printed as a marker instead of its
                // toString, which would otherwise recurse without end.
                if (element === source) b.append("(this Collection)") else b.append(element)
            }
            b.append("]")
            return b.toString()
        }

        @JvmStatic
        fun matchesRange(list: Array<Any?>, start: Int, end: Int, source: List<*>): Boolean {
            // The slice of length end beginning at start is compared element by element with
            // equals against source.
            if (end != source.size) return false
            for (i in 0 until end) {
                if (list[start + i] != source[i]) return false
            }
            return true
        }

        @JvmStatic
        fun postMediaList(list: ArrayList<*>, actionType: Int, targetId: Int) {
            // The list is handed to a MediaListRunnable that runs later on the main thread.
            AndroidSchedulers.mainThread().scheduleDirect(MediaListRunnable(list, actionType, targetId))
        }

        @JvmStatic
        fun postResult(e: Flowable<*>, actionType: Int, targetId: Int) {
            AndroidSchedulers.mainThread().scheduleDirect(ResultRunnable(e, actionType, targetId))
        }

        @JvmStatic
        fun dispatchSongAction(context: Context?, track: QueryableItem, query: EntityInsertAdapter?, actionType: Int, targetId: Int, templateOrder: Boolean, sortOrder: Int) {
            logMediaAction(actionType, track.toString())
            val items = MediaQueries.queryItems(track, context, query, targetId, templateOrder, sortOrder)
            postResult(items, actionType, targetId)
        }

        @JvmStatic
        fun dispatchArtworkAction(context: Context?, folder: SmartPlaylist, actionType: Int) {
            logMediaAction(actionType, folder.name)
            val artwork = MediaQueries.queryByRequest(folder, context)
            // This dispatch always posts with the fixed target 9 instead of taking a target from
            // the caller.
            postResult(artwork, actionType, 9)
        }

        @JvmStatic
        fun postEventFromList(type: Int, value: Playable) {
            // Wraps the single item in a list and posts it with a null arg1.
            postEvent(type, null, AppUtils.wrapInList(value))
        }

        @JvmStatic
        fun postEvent(type: Int, arg1: Any?, data: List<*>?) {
            AndroidSchedulers.mainThread().scheduleDirect(EventPostRunnable(type, arg1, data))
        }

        @JvmStatic
        fun dispatchAlbumAction(context: Context?, album: Artist, query: EntityInsertAdapter?, actionType: Int, targetId: Int, templateOrder: Boolean, sortOrder: Int) {
            logMediaAction(actionType, album.name)
            val playlist = MediaQueries.queryPlaylists(album, context, query, targetId, templateOrder, sortOrder)
            postResult(playlist, actionType, targetId)
        }

        @JvmStatic
        fun postQueueOrder(arg1: Int, arg2: Int, items: List<LocalFile>, flag: Boolean) {
            // Each file name is logged under arg1, which only prints for types 0 to 2, before the
            // whole list is scheduled.
            val iterator = items.iterator()
            while (iterator.hasNext()) {
                logMediaAction(arg1, iterator.next().fileName)
            }
            AndroidSchedulers.mainThread().scheduleDirect(QueueOrderRunnable(arg1, arg2, items, flag))
        }

        @JvmStatic
        fun dispatchPodcastAction(context: Context?, podcast: Folder, query: EntityInsertAdapter?, actionType: Int, targetId: Int, templateOrder: Boolean, sortOrder: Int) {
            logMediaAction(actionType, podcast.name)
            val items = MediaQueries.queryGenres(podcast, context, query, targetId, templateOrder, sortOrder)
            postResult(items, actionType, targetId)
        }

        @JvmStatic
        fun postItemsAction(items: List<LocalFile>, actionType: Int, targetId: Int?) {
            // Logs every file name under the action type, then schedules the unchanged list and a
            // target that may be null on the main thread.
            val iterator = items.iterator()
            while (iterator.hasNext()) {
                logMediaAction(actionType, iterator.next().fileName)
            }
            AndroidSchedulers.mainThread().scheduleDirect(ItemsRunnable(items, actionType, targetId))
        }

        @JvmStatic
        fun dispatchEpisodeAction(context: Context?, episode: Episode, query: EntityInsertAdapter?, actionType: Int, targetId: Int, templateOrder: Boolean, sortOrder: Int) {
            logMediaAction(actionType, episode.name)
            val result = MediaQueries.queryArtists(episode, context, query, targetId, templateOrder, sortOrder)
            postResult(result, actionType, targetId)
        }

        @JvmStatic
        fun dispatchQueueAction(actionType: Int, targetId: Int, style: Release, query: EntityInsertAdapter?, context: Context?, ascending: Boolean) {
            logMediaAction(actionType, style.name)
            // Unlike the other dispatch methods, this one passes a single ascending flag to the
            // query instead of a template flag and sort order.
            val tracks = MediaQueries.queryTracks(style, context, query, targetId, ascending)
            postResult(tracks, actionType, targetId)
        }

        @JvmStatic
        fun dispatchTrackAction(context: Context?, album: Podcast, query: EntityInsertAdapter?, actionType: Int, targetId: Int, templateOrder: Boolean, sortOrder: Int) {
            logMediaAction(actionType, album.name)
            val tracks = MediaQueries.queryAlbums(album, context, query, targetId, templateOrder, sortOrder)
            postResult(tracks, actionType, targetId)
        }
    }
}
