/*
 * Static helpers gathered on one object: lenient number parsing, clock-style duration text,
 * filename extension handling, logging and toast wrappers, raw resource reading, colour math and
 * theme attribute lookup, and a delayed task scheduler built on coroutines. Most methods stand
 * alone and hold no state. hasExtension builds on afterLastDot, parseFloat falls back to parseInt,
 * and scheduleTask wraps its work in runTask, which checks the returned Disposable before running
 * the block. The object also implements CoverageOutput.
 */
package app.util

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.text.format.Time
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import app.compat.MiscUtilsKt.handleCoroutineException
import androidx.core.graphics.ColorUtils
import com.google.android.material.resources.MaterialAttributes
import app.helpers.LogTagged
import app.support.ErrorLogger
import app.util3.DebugLog
import prirelor.gmmp.util.Logger
import app.coverage.protocol.SessionConfig
import app.coverage.export.CoverageOutput
import app.coverage.protocol.SessionHandler
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runInterruptible
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.Objects
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object AppUtils : CoverageOutput {
    @JvmStatic
    fun parseInt(s: String?): Int? {
        // A null input yields null instead of throwing. Whitespace is trimmed first, so " 42 "
        // gives 42, and text outside the Int range gives null.
        if (s == null) {
            return null
        }
        return try {
            s.trim().toInt()
        } catch (e: NumberFormatException) {
            null
        }
    }

    @JvmStatic
    fun parseLong(s: String): Long? {
        // Same rules as parseInt but for a non-null input; "9223372036854775808", one past
        // Long.MAX_VALUE, gives null.
        return try {
            s.trim().toLong()
        } catch (e: NumberFormatException) {
            null
        }
    }

    @JvmStatic
    fun formatDuration(seconds: Int): String {
        // Splits the total into clock fields; 3725 becomes 1 hour, 2 minutes, 5 seconds.
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val secondsRemainder = seconds % 60

        val time = Time()
        // Time.set takes second, minute, hour, then day, month and year, so only the clock fields
        // are loaded for formatting.
        time.set(secondsRemainder, minutes, hours, 0, 0, 0)

        // For an hour or more, 3725 formats as "01:02:05" and the leading zero is dropped to
        // "1:02:05", while 36000 stays "10:00:00". Under an hour, 125 gives "02:05" with the
        // minute zero kept.
        return if (seconds >= 3600) {
            val formatted = time.format("%H:%M:%S")
            if (formatted.startsWith("0")) {
                formatted.substring(1)
            } else {
                formatted
            }
        } else {
            time.format("%M:%S")
        }
    }

    @JvmStatic
    fun logError(source: LogTagged, message: String? = null, exception: Throwable? = null) {
        // The explicit message wins, then the exception's own message, then a fixed placeholder.
        val resolvedMessage = message
            ?: exception?.message
            ?: "no error message"
        val tag = source.logTag

        // With an exception, the log line carries the cause, and the early return keeps the error
        // from being logged a second time.
        if (exception != null) {
            DebugLog.logErrorWithCause(tag, resolvedMessage, exception)
            return
        }

        DebugLog.logError(tag, resolvedMessage)
    }


    @JvmStatic
    fun afterLastDot(s: String?): String? {
        if (s == null) {
            return null
        }
        // "a.b.mp3" gives "mp3"; a name with no dot gives null; a trailing dot, as in "file.",
        // gives an empty string.
        val lastDot = s.lastIndexOf('.')
        if (lastDot == -1) {
            DebugLog.entries
            return null
        }
        return try {
            s.substring(lastDot + 1)
        } catch (e: Exception) {
            DebugLog.entries
            null
        }
    }

    @JvmStatic
    fun extractQuoted(s: String): String? {
        // Takes the outermost pair of quotes, so `say "hi" now` gives hi. A lone quote makes both
        // indices equal and fails the check, giving null; two adjacent quotes give "".
        val startQuote = s.indexOf('"')
        val endQuote = s.lastIndexOf('"')

        if (startQuote != -1 && endQuote != -1 &&
            startQuote + 1 <= endQuote
        ) {
            return s.substring(startQuote + 1, endQuote)
        }

        return null
    }

    @JvmStatic
    fun checkNotNull(value: Any?, message: String) {
        // A non-null value returns at once; only a null reaches ErrorLogger.fail with the message.
        if (value != null) return
        ErrorLogger.fail(message)
    }

    @JvmStatic
    fun logDebug(source: LogTagged, message: String) {
        // Despite the name, this writes at warning level.
        DebugLog.warn(source.logTag, message)
    }

    @JvmStatic
    fun logVerbose(source: LogTagged, message: String) {
        source.logTag
        DebugLog.entries
    }

    /** True when the device runs API level sdk or later. */
    @JvmStatic
    fun isAtLeastSdk(sdk: Int): Boolean = android.os.Build.VERSION.SDK_INT >= sdk

    /**
     * True on devices older than API 24, where the queue screen gets its legacy presenter (the
     * mini player's animated progress also needs API 24).
     */
    @JvmStatic
    fun isLegacy(): Boolean = !isAtLeastSdk(24)

    /** The app's string resource, "" before the app context is set. */
    @JvmStatic
    fun getString(resId: Int): String = core.AppContext.getString(resId)

    /** Logs a warning under the source's tag (a tag string, a LogTagged or any object). */
    @JvmStatic
    @JvmOverloads
    fun logWarning(source: Any?, message: String?, exception: Throwable? = null, flags: Int = 0) {
        Logger.write(android.util.Log.WARN, source, message, exception)
    }

    /** Logs a warning under the source's tag; flags are not used. */
    @JvmStatic
    @JvmOverloads
    fun log(source: Any?, message: String?, exception: Throwable? = null, flags: Int = 0) {
        Logger.write(android.util.Log.WARN, source, message, exception)
    }

    /** Logs a warning under the source's tag; flags are not used. */
    @JvmStatic
    @JvmOverloads
    fun logWithLevel(source: Any?, message: String?, exception: Throwable? = null, flags: Int = 0) {
        Logger.write(android.util.Log.WARN, source, message, exception)
    }

    /** Shows a short toast with the message; the other arguments are not used. */
    @JvmStatic
    @JvmOverloads
    fun toast(context: Context, message: CharSequence?, unused: Any? = null, flags: Int = 0) {
        // A null message shows as empty text.
        android.widget.Toast.makeText(context, message ?: "", android.widget.Toast.LENGTH_SHORT).show()
    }

    /** Logs a verbose line under the source's tag. */
    @JvmStatic
    fun v(source: Any?, message: String?) {
        Logger.write(android.util.Log.VERBOSE, source, message)
    }

    @JvmStatic
    fun stripExtension(s: String): String {
        // "song.tar.gz" gives "song.tar", ".nomedia" gives "", and a name with no dot comes back
        // unchanged.
        val lastDot = s.lastIndexOf('.')
        return if (lastDot >= 0) s.substring(0, lastDot) else s
    }

    @JvmStatic
    @OptIn(InternalCoroutinesApi::class)
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    fun scheduleTask(
        scope: CoroutineScope,
        block: Runnable,
        delayMillis: Long,
        adaptForScheduling: (suspend () -> Unit) -> Runnable
    ): Disposable {
        val context = scope.coroutineContext
        // Assigned only once a timeout is scheduled; the disposable's lambda reads it when
        // disposed, so disposing before then cancels nothing, and runTask's isDisposed check still
        // stops the block.
        var handle: DisposableHandle? = null
        // Disposing cancels the pending timeout, if one was scheduled
        val disposable = Disposable.fromRunnable { handle?.dispose() }
        // Guards callers from Java, which can pass null despite the Kotlin type.
        Objects.requireNonNull(block, "run is null")
        // The caller's adapter turns the suspending call into the Runnable that gets scheduled or
        // run.
        val toSchedule = adaptForScheduling { runTask(disposable, context, block) }
        // An inactive scope schedules nothing and returns an already-empty disposable.
        if (!scope.isActive) {
            return EmptyDisposable.INSTANCE
        }
        // A zero or negative delay runs the adapted runnable right away instead of setting a
        // timeout.
        if (delayMillis <= 0L) {
            toSchedule.run()
            return disposable
        }
        // The context's Delay fires the runnable after delayMillis; the handle lets the disposable
        // cancel it.
        handle = context.delay.invokeOnTimeout(delayMillis, toSchedule, context)
        return disposable
    }

    @JvmStatic
    suspend fun runTask(disposable: Disposable, context: CoroutineContext, block: Runnable) {
        if (disposable.isDisposed) {
            return
        }
        try {
            // runInterruptible runs the block so that cancelling the coroutine interrupts the
            // running thread.
            runInterruptible(EmptyCoroutineContext) { block.run() }
        } catch (e: Throwable) {
            // Any Throwable, including cancellation raised from an interrupt, goes to the
            // coroutine exception handling for the scheduler's context.
            handleCoroutineException(context, e)
        }
    }

    @JvmStatic
    fun readRawResource(resId: Int, context: Context): String {
        val output = StringBuilder()
        var reader: BufferedReader? = null

        try {
            reader = BufferedReader(
                InputStreamReader(
                    context.resources.openRawResource(resId),
                    StandardCharsets.UTF_8
                )
            )

            // Each line is re-terminated with the platform separator, so CRLF text is normalized
            // and non-empty output always ends with a separator.
            do {
                val line = reader.readLine() ?: break
                output.append(line)
                output.append(System.lineSeparator())
            } while (true)
        } catch (e: Exception) {
            // On failure the text read so far is still returned, so a partial or empty string
            // signals an error.
            DebugLog.logException("StringUtil", e)
        } finally {
            try {
                // Closing in finally releases the stream even when reading fails.
                reader?.close()
            } catch (e: IOException) {
                DebugLog.logException("StringUtil", e)
            }
        }

        return output.toString()
    }

    @JvmStatic
    fun hasExtension(s: String?, extensions: Array<String>): Boolean {
        val extension = afterLastDot(s)
        if (extension != null) {
            // Lowercased with Locale.US, so "SONG.MP3" matches "mp3"; candidates are compared as
            // given, so they must be lowercase. A null or dotless name returns false.
            val normalized = extension.lowercase(Locale.US)
            for (candidate in extensions) {
                if (candidate == normalized) {
                    return true
                }
            }
        }
        return false
    }

    @JvmStatic
    fun parseFloat(s: String): Float? {
        return try {
            s.trim().toFloat()
        } catch (e: NumberFormatException) {
            // When float parsing fails, the parseInt result is used as a float, and null comes
            // back if that also fails.
            parseInt(s.trim())?.toFloat()
        }
    }

    override fun start(
        config: SessionConfig,
        report: SessionHandler
    ) {
    }

    override fun flush() {
    }

    override fun shutdown() {
    }

    fun isReady(): Boolean {
        return true
    }

    @JvmStatic
    fun isLightColor(color: Int): Boolean {
        // Colour 0, transparent black, counts as dark; otherwise opaque white has luminance 1 and
        // returns true.
        return if (color == 0) {
            false
        } else {
            ColorUtils.calculateLuminance(color) > 0.5
        }
    }

    @JvmStatic
    fun withAlpha(
        factor: Float,
        background: Int,
        color: Int
    ): Int {
        // Scales the colour's alpha by factor, then blends it over background. An opaque colour
        // with factor 0.5 gets alpha round(127.5) = 128, about halfway onto the background.
        return ColorUtils.compositeColors(
            ColorUtils.setAlphaComponent(
                color,
                Math.round(Color.alpha(color) * factor)
            ),
            background
        )
    }

    @JvmStatic
    fun resolveColor(attr: Int, context: View): Int {
        val androidContext = context.context
        // Resolves against the view's context and throws if the attribute is missing, naming the
        // view's class in the message.
        val value = MaterialAttributes.resolveTypedValueOrThrow(
            context.context,
            attr,
            context.javaClass.canonicalName
        )
        val resourceId = value.resourceId
        // An attribute that points at a colour resource is resolved through ContextCompat; an
        // inline colour comes straight from data.
        if (resourceId != 0) {
            return ContextCompat.getColor(androidContext, resourceId)
        }
        return value.data
    }

    @JvmStatic
    fun resolveColor(context: Context, attr: Int, fallback: Int): Int {
        // resolve returns null for a missing attribute, which leads to the fallback.
        val value: TypedValue? = MaterialAttributes.resolve(context, attr)
        val color: Int? = value?.let { resolved ->
            if (resolved.resourceId != 0) {
                ContextCompat.getColor(context, resolved.resourceId)
            } else {
                resolved.data
            }
        }
        return color ?: fallback
    }

    fun getElapsedMillis(): Long {
        // Counts from boot, including deep sleep, and is not affected by wall-clock changes.
        return SystemClock.elapsedRealtime()
    }
}
