/*
 * Gathers unrelated static helpers behind one kind-tagged class: building smart-playlist filter
 * groups from saved path preferences, rethrowing coroutine errors with a prior cause attached,
 * escaping bytes for display, clamping stream volume, resolving column indexes on a SQLite
 * statement, lenient %s formatting, segment sentinel checks, picking a background renderer from a
 * style, and wrapping sockets and broadcasts as sources. The helpers share no state. The column
 * lookups chain: getColumnIndex and getColumnIndexOrThrow delegate to findColumnIndex, which calls
 * indexOfColumn for each exact-name attempt.
 */
package app.util2

import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import androidx.datastore.preferences.protobuf.ByteString
import app.background.BackgroundLoader
import app.background.BackgroundRenderer
import app.background.DarkBackgroundLoader
import app.background.DarkPaletteBackgroundLoader
import app.background.PaletteBackgroundLoader
import concurrent.LinkedSegment
import concurrent.SegmentSentinels
import settings.AppPreferences
import androidx.sqlite.SQLiteStatement as SqlStatement
import flows.FlowSource
import okio.BufferedSource as BufferedSourceWrapper
import okio.Okio
import iostreams.InputReader
import iostreams.OutputWriter
import okio.Source as RawSource
import iostreams.SocketLogs
import iostreams.SocketSink
import iostreams.SocketSource
import iostreams.SocketTimeout
import java.io.IOException
import java.net.Socket
import java.util.logging.Level
import java.util.logging.Logger
import app.support.ErrorLogger
import app.playinginfo.PlayingInfoArtStyle
import reactive.ReactiveSource
import app.media2.AppHelpers
import app.media2.AppHelpers2
import kotlinx.coroutines.CoroutineScope as Scope
import app.smartplaylist.ConfigElement
import app.smartplaylist.FieldRule
import app.smartplaylist.GroupRule
import androidx.room.driver.SupportSQLiteStatement as TransactionStatement
import app.support.CommonUtils

class DataUtils(@JvmField val kind: Int) {

    /**
     * Only kind 4 gets a fixed label; every other kind falls back to the default Object identity
     * string.
     */
    override fun toString(): String {
        if (kind != 4) {
            return super.toString()
        }
        return "SharingStarted.Eagerly"
    }

    companion object {
        @JvmStatic
        fun loadAudiobookSources(): GroupRule {
            val prefs = AppPreferences.prefs()
            val savedPaths = prefs.getStringSet(
                    "audiobook_paths",
                    emptySet()
            )
            // A null or empty saved set falls back to the built-in rules. Otherwise each saved
            // path yields one rule, and the built-in rules are dropped. Each rule excludes
            // ("does not contain / begin / end with"), and a track passes only when it meets
            // them all: the filter hides audiobooks.
            if (savedPaths.isNullOrEmpty()) {
                return GroupRule(
                        arrayListOf<ConfigElement>(
                                FieldRule(5, 3, "audiobook"),
                                FieldRule(4, 6, "audiobook"),
                                FieldRule(5, 7, ".m4b")
                        ), true
                )
            } else {
                return GroupRule(
                        savedPaths
                                .map { FieldRule(5, 6, it) }
                                .toMutableList<ConfigElement>(), true
                )
            }
        }

        @JvmStatic
        fun loadPodcastSources(): GroupRule {
            val prefs = AppPreferences.prefs()
            val savedPaths = prefs.getStringSet(
                    "podcast_paths",
                    emptySet()
            )
            // Same fallback as loadAudiobookSources, but the built-in set has two rules and no
            // file-extension rule; each saved path again becomes FieldRule(5, 6, path).
            if (savedPaths.isNullOrEmpty()) {
                return GroupRule(
                        arrayListOf<ConfigElement>(
                                FieldRule(5, 3, "podcast"),
                                FieldRule(4, 6, "podcast")
                        ), true
                )
            } else {
                return GroupRule(
                        savedPaths
                                .map { FieldRule(5, 6, it) }
                                .toMutableList<ConfigElement>(), true
                )
            }
        }

        @JvmStatic
        suspend fun invoke(scope: Scope, block:
        suspend (Scope, Throwable?) -> Unit, cause: Throwable?) {
            // Errors from block are rethrown unchanged, except that cause, when present and a
            // different object, is attached to them as suppressed so it is not lost; on success
            // cause is neither thrown nor recorded.
            try {
                block.invoke(scope, cause)
            } catch (firstException: Throwable) {
                if (cause != null && cause !== firstException) {
                    AppHelpers.addSuppressed(firstException, cause)
                }
                throw firstException
            }
        }

        /**
         * Escapes each byte on its own in C style: the listed control bytes, both quote characters
         * and backslash get named escapes, printable ASCII passes through as is, and every other
         * byte becomes a backslash plus three octal digits.
         */
        @JvmStatic
        fun escapeBytes(input: ByteString): String {
            val builder = StringBuilder(input.size())
            for (i in 0 until input.size()) {
                val byte = input.byteAt(i)
                when (byte) {
                    7.toByte() -> builder.append("\\a")
                    8.toByte() -> builder.append("\\b")
                    9.toByte() -> builder.append("\\t")
                    10.toByte() -> builder.append("\\n")
                    11.toByte() -> builder.append("\\v")
                    12.toByte() -> builder.append("\\f")
                    13.toByte() -> builder.append("\\r")
                    39.toByte() -> builder.append("\\\'")
                    34.toByte() -> builder.append("\\\"")
                    92.toByte() -> builder.append("\\\\")
                    else -> {
                        // byte.toInt() is signed, so bytes 128 to 255 arrive negative and take the
                        // octal path, and the masks keep only the low eight bits. Example: byte
                        // 200 is -56 here and prints as \310, while byte 27 prints as \033.
                        val value = byte.toInt()
                        if (value < 32 || value > 126) {
                            // Three-digit octal escape
                            builder.append('\\')
                            builder.append((((value ushr 6) and 3) + 48).toChar())
                            builder.append((((value ushr 3) and 7) + 48).toChar())
                            builder.append(((value and 7) + 48).toChar())
                        } else {
                            builder.append(value.toChar())
                        }
                    }
                }
            }
            return builder.toString()
        }

        /**
         * Adds Okio buffering over the raw source; the returned BufferedSource pulls from input as
         * its buffer needs more data.
         */
        @JvmStatic
        fun createWrapper(input: RawSource): BufferedSourceWrapper =
                Okio.buffer(input)

        @JvmStatic
        fun adjustStreamVolume(audioManager: AudioManager, step: Int) {
            // The new volume is clamped to 0..max. Example: current 14, max 15, step +3 gives 15;
            // current 2, step -5 gives 0.
            val currentVolume = audioManager.getStreamVolume(3)
            val maxVolume = audioManager.getStreamMaxVolume(3)

            val adjustedVolume = when {
                currentVolume + step < 0 -> 0
                currentVolume + step > maxVolume -> maxVolume
                else -> currentVolume + step
            }

            // A throw from setStreamVolume is logged and swallowed, so callers get no signal that
            // the volume stayed unchanged.
            try {
                audioManager.setStreamVolume(
                        3, adjustedVolume, 1
                )
            } catch (error: Throwable) {
                ErrorLogger.logError("safeRun", error.message, error)
            }
        }

        /**
         * Plain alias for findColumnIndex, with the same -1 result on a miss.
         */
        @JvmStatic
        fun getColumnIndex(sqLiteStatement: SqlStatement,
                           columnName: String): Int =
                findColumnIndex(
                        sqLiteStatement, columnName
                )

        @JvmStatic
        fun findColumnIndex(statement: SqlStatement, column: String): Int {
            // Lookup order is exact name, then the name wrapped in backticks, then a suffix match;
            // the first hit wins and -1 means nothing matched.
            val exactIndex: Int = indexOfColumn(statement, column)
            if (exactIndex >= 0) {
                return exactIndex
            }
            val quotedIndex: Int = indexOfColumn(statement, '`'.toString() + column + '`'.toString())
            if (quotedIndex >= 0) {
                return quotedIndex
            }
            // Older SQLite versions may prefix column names with the table name
            if (Build.VERSION.SDK_INT <= 25 && column.length != 0) {
                // The suffix pass runs only on API 25 and below with a non-empty name. It accepts
                // names ending in ".column", or starting with a backtick and ending in ".column`",
                // and the length check demands at least two more characters than the column, so
                // "t.id" matches "id" but ".id" does not.
                val columnCount: Int = statement.getColumnCount()
                val dottedSuffix: String = '.'.toString() + column
                val quotedSuffix: String = ".$column`"

                for (index in 0 until columnCount) {
                    val name: String = statement.getColumnName(index)
                    if (name.length >= column.length + 2 && (name.endsWith(
                            dottedSuffix, false
                    ) || name[0] == '`' && name.endsWith(quotedSuffix, false))
                    ) {
                        return index
                    }
                }
            }
            return -1
        }

        /**
         * Linear scan returning the first index whose name equals column exactly, or -1; a
         * TransactionStatement throws NullPointerException before any scan.
         */
        @JvmStatic
        fun indexOfColumn(statement: SqlStatement, column: String): Int {
            if (statement is TransactionStatement) {
                throw NullPointerException()
            }
            val columnCount = statement.getColumnCount()
            for (index in 0 until columnCount) {
                if (column == statement.getColumnName(index)) {
                    return index
                }
            }
            return -1
        }

        @JvmStatic
        fun getColumnIndexOrThrow(
                sqLiteStatement: SqlStatement,
                columnName: String
        ): Int {
            val columnIndex = findColumnIndex(
                    sqLiteStatement, columnName
            )
            if (columnIndex >= 0)
                return columnIndex
            // Only reached on a miss: every column name is collected so the exception message
            // lists what the statement actually offers.
            val columnCount = sqLiteStatement.getColumnCount()
            val columnNames = ArrayList<String>(columnCount)
            for (i in 0 until columnCount) {
                columnNames.add(sqLiteStatement.getColumnName(i))
            }
            throw IllegalArgumentException(
                    "Column '" + columnName + "' does not exist. Available columns: [" +
                            columnNames.joinToString() + ']'
            )
        }

        @JvmStatic
        fun formatTemplate(template: String, vararg args: Any?): String {
            // The vararg array is rewritten in place with each argument's string form: null
            // becomes "null", and a toString that throws is logged at WARNING and replaced by a
            // marker naming the class, identity hash and exception type, so a bad argument does
            // not abort formatting.
            @Suppress("UNCHECKED_CAST")
            val values = args as Array<Any?>
            for (index in values.indices) {
                val arg = values[index]
                values[index] = if (arg == null) {
                    "null"
                } else {
                    try {
                        arg.toString()
                    } catch (error: Exception) {
                        val objectToString = arg.javaClass.name + '@' +
                                Integer.toHexString(System.identityHashCode(arg))
                        Logger.getLogger("com.google.common.base.Strings")
                                .log(
                                        Level.WARNING,
                                        "Exception during lenientFormat for $objectToString",
                                        error
                                )
                        "<" + objectToString + " threw " + error.javaClass.name + ">"
                    }
                }
            }

            // The capacity guesses 16 characters per argument on top of the template length; it
            // only presizes the buffer.
            val builder = StringBuilder(template.length + 16 * values.size)
            var templateStart = 0
            var i = 0
            // Each pass replaces the next %s with the next value, stopping early when placeholders
            // run out. Example: "a %s b" with 1 and 2 fills one slot and leaves i at 1.
            while (i < values.size) {
                val placeholderStart = template.indexOf(
                        "%s", templateStart
                )
                if (placeholderStart == -1)
                    break
                builder.append(
                        template, templateStart, placeholderStart
                )
                builder.append(
                        values[i]
                )
                templateStart = placeholderStart + 2
                i++
            }

            // The template tail after the last used placeholder is always appended, so surplus %s
            // markers stay literal: "%s %s" with one argument 1 gives "1 %s".
            builder.append(
                    template, templateStart, template.length
            )

            // Leftover arguments are appended in square brackets, so the example above becomes "a
            // 1 b [2]".
            if (i < values.size) {
                builder.append(" [")
                builder.append(values[i])
                for (index in i + 1 until values.size) {
                    builder.append(
                            ", "
                    ).append(
                            values[index]
                    )
                }

                builder.append(
                        ']'
                )
            }
            return builder.toString()
        }

        @JvmStatic
        fun castSegmentOrNull(ref: Any?): LinkedSegment? {
            // The EMPTY sentinel marks the absence of a segment and throws, while null passes
            // through as a null result; any other non-LinkedSegment value fails the cast.
            if (ref === SegmentSentinels.EMPTY) {
                throw IllegalStateException("Does not contain segment")
            } else {
                return ref as LinkedSegment?
            }
        }

        @JvmStatic
        fun isSentinel(ref: Any?): Boolean = ref === SegmentSentinels.EMPTY

        @JvmStatic
        fun selectHandler(style: PlayingInfoArtStyle): BackgroundRenderer {
            // backgroundStyle 3 and 2 map straight to renderers, any value other than 4 falls back
            // to CommonUtils(17), and only 4 consults gradientStyle, whose unlisted values also
            // fall back to CommonUtils(17).
            when (style.backgroundStyle) {
                3 -> return AppHelpers2()
                2 -> return ArtBackgroundRenderer()
            }

            if (style.backgroundStyle != 4) {
                return CommonUtils(17)
            }

            when (style.gradientStyle) {
                1 -> return DarkPaletteBackgroundLoader()
                2 -> return PaletteBackgroundLoader()
                3 -> return DarkBackgroundLoader()
                4 -> return BackgroundLoader()
                else -> return CommonUtils(17)
            }
        }

        @JvmStatic
        @Throws(
                IOException::class
        )
        fun openSocketSource(
                socket: Socket
        ): SocketSource {
            val logger = SocketLogs.logger
            // One SocketTimeout is made per call and shared by the reader and the returned source.
            val timeout = SocketTimeout(socket)
            val reader = InputReader(socket.getInputStream(), timeout)
            return SocketSource(timeout, reader)
        }

        @JvmStatic
        fun createBroadcastFlow(context: Context,
                                actions: IntentFilter): FlowSource<*> {
            // The Context and filter are held in a ReceiverRegistration, which becomes the
            // FlowSource's subscription.
            val subscription = ReceiverRegistration(context, actions)
            val bufferSize = ReactiveSource.bufferSize
            return FlowSource(subscription)
        }

        @JvmStatic
        @Throws(
                IOException::class
        )
        fun openSocketSink(socket: Socket): SocketSink {
            val logger = SocketLogs.logger
            // As in openSocketSource, one timeout object is shared between the writer and the
            // returned sink.
            val timeout = SocketTimeout(socket)
            val writer = OutputWriter(socket.getOutputStream(), timeout)
            return SocketSink(timeout, writer)
        }

        @JvmStatic
        fun isGetsockNameError(ref: AssertionError): Boolean {
            val logger = SocketLogs.logger
            // Returns true only when the error has a cause and its own message contains
            // "getsockname failed" with case-sensitive matching; a matching message without a
            // cause returns false.
            if (ref.cause != null) {
                val message = ref.message
                if (message != null && message.contains("getsockname failed", false)) {
                    return true
                }
            }
            return false
        }
    }
}
