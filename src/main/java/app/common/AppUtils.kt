package app.common

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import app.collections.ArrayUtils
import app.collections.ListUtils
import app.functions.Callback
import app.util3.DebugLog
import app.nav.screens.MetadataSelectPage
import app.predicate.AlwaysTruePredicate
import androidx.sqlite.db.SupportSQLiteDatabase as SqlDatabase
import app.text.TagFormatter
import app.util.StorageUtil
import androidx.customview.poolingcontainer.callPoolingContainerOnRelease
import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.view.longClicks
import io.reactivex.rxjava3.core.Observable
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.runBlocking
import prirelor.gmmp.data.database.GMDatabase
import java.io.File
import java.io.IOException
import java.util.Objects
import java.util.regex.Pattern

open class AppUtils {

    companion object {
        @JvmField
        val instance = AppUtils()

        @JvmStatic
        @Throws(IOException::class)
        fun appendValue(builder: StringBuilder, value: Any?, transform: Callback?) {
            // Without a transform, null appends "null", a Char appends the character itself and
            // anything else its toString(). A transform must return a CharSequence or null, or a
            // ClassCastException follows.
            when {
                transform == null -> when (value) {
                    null, is CharSequence -> builder.append(value as CharSequence?)
                    is Char -> builder.append(value)
                    else -> builder.append(value.toString())
                }
                else -> builder.append(transform.invoke(value) as CharSequence?)
            }
        }

        @JvmStatic
        fun notifyDetached(view: View) {
            // Every pooling-container listener on the view and the views below it is told that
            // the view is released.
            view.callPoolingContainerOnRelease()
        }

        @JvmStatic
        fun viewHelperOf(view: View): Observable<Unit> {
            return view.clicks()
        }

        @JvmStatic
        fun createCoroutine(block: suspend Any?.() -> Any?, receiver: Any?, completion: Continuation<Any?>): Continuation<Unit> {
            // The coroutine is created but not started nor intercepted.
            return block.createCoroutineUnintercepted(receiver, completion)
        }

        @JvmStatic
        fun resolveFileFromUri(context: Context, intent: Intent): File? {
            // Returns null when the intent has no data, no scheme or no resolvable path. URIs that
            // are not content URIs use their path directly.
            val uri = intent.data ?: return null
            val scheme = uri.scheme ?: return null
            var path: String? = null
            if (scheme != ContentResolver.SCHEME_CONTENT) {
                path = uri.path
            } else {
                var contentUri = uri
                var selection: String? = null
                var selectionArgs: Array<String>? = null
                val authority = uri.authority
                if ("com.android.externalstorage.documents" == authority) {
                    // A document id such as "primary:Music/a.mp3" splits into volume and path.
                    // "primary" maps to external storage. Other volumes are tried under /storage,
                    // then under each storage root.
                    val split = Pattern.compile(":").split(DocumentsContract.getDocumentId(uri))
                    if (split.size >= 2) {
                        val type = split[0]
                        path = when (type) {
                            "primary" -> File(Environment.getExternalStorageDirectory(), split[1]).absolutePath
                            else -> {
                                val file = File("/storage", split[1])
                                when {
                                    file.exists() -> File(file.absolutePath, split[1]).absolutePath
                                    else -> {
                                        var found: String? = null
                                        for (root in StorageUtil.getExternalStorageRoots(context.applicationContext)) {
                                            val candidate = File(root, split[1])
                                            if (candidate.exists()) {
                                                found = candidate.absolutePath
                                                break
                                            }
                                        }
                                        found
                                    }
                                }
                            }
                        }
                    }
                } else if ("com.android.providers.media.documents" == authority) {
                    // An id such as "audio:42" becomes a query on the audio collection with _id =
                    // 42. Types other than image and audio give null.
                    val split = Pattern.compile(":").split(DocumentsContract.getDocumentId(uri))
                    when (split[0]) {
                        "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> return null
                    }
                    selection = "_id=?"
                    selectionArgs = arrayOf(split[1])
                } else if ("net.dinglisch.android.taskerm.fileprovider" == authority) {
                    val taskerPath = uri.path
                    if (taskerPath != null) {
                        if (taskerPath.startsWith("/root")) {
                            // Drops the five-character "/root" prefix, so "/root/sdcard/a.mp3"
                            // becomes "/sdcard/a.mp3".
                            val rootFile = File(taskerPath.substring(5))
                            if (rootFile.exists()) {
                                path = rootFile.absolutePath
                            }
                        } else {
                            // Drops the first path segment and resolves the rest under external
                            // storage, so "/x/Music/a.mp3" becomes Music/a.mp3 there.
                            val localFile = File(Environment.getExternalStorageDirectory(), taskerPath.substring(taskerPath.indexOf("/", 1)))
                            if (localFile.exists()) {
                                path = localFile.absolutePath
                            }
                        }
                    }
                }
                // Fallback for content URIs still unresolved: reads the _data column of the first
                // row. Any failure, including a null cursor, is logged and leaves path null.
                if (path == null) {
                    val projection = arrayOf("_data")
                    try {
                        context.contentResolver.query(contentUri, projection, selection, selectionArgs, null).use { cursor ->
                            val columnIndex = cursor!!.getColumnIndexOrThrow("_data")
                            if (cursor.moveToFirst()) {
                                path = cursor.getString(columnIndex)
                            }
                        }
                    } catch (ex: Exception) {
                        DebugLog.logException("FileUtil", ex)
                    }
                }
            }
            if (path == null) {
                return null
            }
            // Paths outside /mnt are tried under /mnt first, so "/sdcard/a.mp3" becomes
            // "/mnt/sdcard/a.mp3" when that exists.
            val testFile = if (path!!.startsWith("/mnt")) File(path!!) else {
                val mntFile = File("/mnt", path!!)
                if (mntFile.exists()) mntFile else File(path!!)
            }
            return canonicalFile(testFile)
        }

        /**
         * Falls back to the unresolved file when canonical resolution throws.
         */
        private fun canonicalFile(file: File): File {
            return try {
                file.canonicalFile
            } catch (ex: Exception) {
                file
            }
        }

        @JvmStatic
        fun createQueueStateModel(): MetadataSelectPage {
            // Same token list as the track list model plus "%ps%". filterSupported decides which
            // tokens remain.
            val allPlaceable = TagFormatter.filterSupported(ArrayUtils.toCollection(arrayOf("%ar%", "%aa%", "%al%", "%ayr%", "%ps%", "%yr%", "%ge%", "%dn%", "%pc%", "%skp%", "%ra%", "%tr%", "%tn%", "%fn%", "%fp%", "%ext%", "%fo%", "%du%", "%lp%", "%cp%")))
            return MetadataSelectPage("queueState_metadataModel", 15, 2131820575, "queueState_metadataCategoryIndex", allPlaceable.toTypedArray(), "/gmmp/custom_queue_metadata.json")
        }

        @JvmStatic
        fun createTrackListStateModel(): MetadataSelectPage {
            val allPlaceable = TagFormatter.filterSupported(ArrayUtils.toCollection(arrayOf("%ar%", "%aa%", "%al%", "%ayr%", "%yr%", "%ge%", "%dn%", "%pc%", "%skp%", "%ra%", "%tr%", "%tn%", "%fn%", "%fp%", "%ext%", "%fo%", "%du%", "%lp%", "%cp%")))
            return MetadataSelectPage("trackListState_metadataModel", 15, 2131820576, "trackListState_metadataCategoryIndex", allPlaceable.toTypedArray(), "/gmmp/custom_track_metadata.json")
        }

        @JvmStatic
        fun infiniteDurationFor(value: Long): Duration {
            // Zero counts as positive.
            if (value < 0L) {
                return -Duration.INFINITE
            }
            return Duration.INFINITE
        }

        @JvmStatic
        fun intercepted(continuation: Continuation<Any?>): Continuation<Any?> {
            // The continuation itself when it is not interceptable.
            return continuation.intercepted()
        }

        @JvmStatic
        fun isFromSource(event: MotionEvent, source: Int): Boolean {
            // True only when every bit of source is set: an event source of 0b0110 matches 0b0100
            // but not 0b1100.
            return (event.source and source) == source
        }

        @JvmStatic
        fun predicateViewHelperOf(view: View): Observable<Unit> {
            return view.longClicks { true }
        }

        @JvmStatic
        fun setTint(drawable: Drawable?, color: Int) {
            if (drawable != null) {
                // mutate() keeps the tint from reaching other drawables that share this drawable's
                // state.
                drawable.mutate().setTintList(null)
                drawable.mutate().setTintList(ColorStateList.valueOf(color))
            }
        }

        @JvmStatic
        fun runInTransaction(database: SqlDatabase, block: (Any?) -> Any?) {
            // markSuccessful is reached only when block returns normally, and end() always runs.
            // An Exception is logged and the method returns normally. An Error still propagates
            // after end().
            database.beginTransaction()
            try {
                block.invoke(database)
                database.setTransactionSuccessful()
            } catch (e: Exception) {
                DebugLog.logException("GMDatabase", e)
                return
            } finally {
                database.endTransaction()
            }
        }

        @JvmStatic
        fun runInDatabaseTransaction(database: GMDatabase, block: Callback): Boolean {
            // Same contract, but returns false when block threw an Exception and true once the
            // transaction was marked successful.
            database.beginTransaction()
            try {
                block.invoke(database)
                database.setTransactionSuccessful()
            } catch (e: Exception) {
                DebugLog.logException("GMDatabase", e)
                return false
            } finally {
                database.endTransaction()
            }
            return true
        }

        /** runInDatabaseTransaction under the name the library and queue code call it by. */
        @JvmStatic
        fun runInRoomTransaction(database: GMDatabase, block: (GMDatabase) -> Any?): Boolean {
            database.beginTransaction()
            try {
                block.invoke(database)
                database.setTransactionSuccessful()
            } catch (e: Exception) {
                DebugLog.logException("GMDatabase", e)
                return false
            } finally {
                database.endTransaction()
            }
            return true
        }

        @JvmStatic
        fun saturatingDiff(value: Long, other: Long, unit: DurationUnit): Duration {
            val diff = value - other
            // The subtraction overflowed when the result's sign differs from the minuend's but not the subtrahend's.
            if (((diff xor value) and (diff xor other).inv()) < 0L) {
                val millis = DurationUnit.MILLISECONDS
                // For units below MILLISECONDS, the difference is split into whole milliseconds
                // plus a remainder so neither part overflows.
                if (unit < millis) {
                    val unitsPerMilli = 1L.toDuration(millis).toLong(unit)
                    val wholeDiff = value / unitsPerMilli - other / unitsPerMilli
                    val remainderDiff = value % unitsPerMilli - other % unitsPerMilli
                    return wholeDiff.toDuration(millis) + remainderDiff.toDuration(unit)
                }
                // The wrapped diff has the opposite sign to the true difference, so the infinity
                // it picks is negated.
                return -infiniteDurationFor(diff)
            }
            return diff.toDuration(unit)
        }

        // Falls back to a blocking send when the channel does not accept the change right away.
        @JvmStatic
        fun sendVolumeChange(channel: SendChannel<Any>, change: Any) {
            // Falls back to a blocking send when the channel does not accept the change right
            // away; runBlocking holds the calling thread until it is sent.
            if (channel.trySend(change).isSuccess) {
                return
            }
            runBlocking { channel.send(change) }
        }

        @JvmStatic
        fun startUninterceptedWithContext(block: suspend Any?.() -> Any?, value: Any?, continuation: Continuation<Any?>): Any? {
            return block.startCoroutineUninterceptedOrReturn(value, continuation)
        }
    }
}
