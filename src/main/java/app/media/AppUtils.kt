/*
 * Gathers stateless static helpers for the media code: dispatcher and executor conversion,
 * freezing collection builders, Rx main-thread checks, Material corners and elevation, SQLite
 * statements, KClass-to-Class mapping, coroutine crash reporting, and small list, rounding and
 * resource lookups. asExecutor and asDispatcher unwrap each other's wrappers, and the elevation
 * helpers feed a shape background's parent elevation. An AppUtils instance is also a Glide encoder
 * that writes a ByteBuffer to a file, and an audio tag factory that yields only empty tags.
 */
package app.media

import android.content.res.Resources
import android.database.SQLException
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.SeekBar
import com.bumptech.glide.util.ByteBufferUtil as ByteBufferFiles
import com.google.android.material.shape.CornerTreatment as Corner
import kotlinx.coroutines.CoroutineDispatcher as Dispatcher
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import androidx.sqlite.SQLiteConnection as DbConnection
import com.google.gson.Gson as JsonConverter
import com.bumptech.glide.load.Options as EncodeOptions
import com.bumptech.glide.load.Encoder
import io.reactivex.rxjava3.core.Observer as EventObserver
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.functions.Functions
import kotlinx.coroutines.ExecutorCoroutineDispatcher as ExecutorDispatcher
import app.collections.CollectionBuilder
import app.coroutine.DispatcherExecutor
import app.util.threadlocal.ContextDiagnostic
import com.google.android.material.shape.CutCornerTreatment as CutCorner
import com.google.android.material.shape.RoundedCornerTreatment as RoundedCorner
import com.google.android.material.shape.MaterialShapeDrawable as ShapeBackground
import app.tags.AudioTag
import app.tags.AudioTagFactory
import app.tags.EmptyAudioTag
import java.util.ServiceLoader
import com.jakewharton.rxbinding4.widget.SeekBarChangeEvent
import com.jakewharton.rxbinding4.widget.changeEvents
import com.jakewharton.rxbinding4.InitialValueObservable as SeekBarChanges
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Collections
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import androidx.core.view.ViewCompat

/**
 * Each factory method returns a new EmptyAudioTag whatever the path or flags, and getRawArt always
 * yields null, so this factory never reads a file.
 */
class AppUtils : Encoder<ByteBuffer>, AudioTagFactory {

    companion object {

        @JvmStatic
        fun asExecutor(dispatcher: Dispatcher): Executor {
            // A dispatcher already backed by an executor hands that executor back. Any other
            // dispatcher is wrapped in DispatcherExecutor, which asDispatcher unwraps again, so a
            // round trip returns the original.
            val executorDispatcher = dispatcher as? ExecutorDispatcher
            val executor = executorDispatcher?.executor
            if (executor != null) {
                return executor
            }
            return DispatcherExecutor(dispatcher)
        }

        // Freezes the builder; an empty one is replaced by the shared empty instance.
        @JvmStatic
        fun build(builder: CollectionBuilder): CollectionBuilder {
            // checkMutable runs before readOnly is set. Callers must use the returned value, since
            // a frozen builder of size 0 is discarded for EMPTY.
            builder.checkMutable()
            builder.readOnly = true
            if (builder.size > 0) {
                return builder
            }
            return CollectionBuilder.EMPTY
        }

        @JvmStatic
        fun seekBarChanges(bar: SeekBar): SeekBarChanges<SeekBarChangeEvent> {
            return bar.changeEvents()
        }

        @JvmStatic
        fun checkMainThread(observer: EventObserver<*>): Boolean {
            // Off the main thread the observer still gets a no-op disposable first, because Rx
            // requires onSubscribe before onError; the error names the calling thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                observer.onSubscribe(Disposable.fromRunnable(Functions.EMPTY_RUNNABLE))
                observer.onError(IllegalStateException("Expected to be called on the main thread but was "
                        + Thread.currentThread().name))
                return false
            }
            return true
        }

        @JvmStatic
        fun createCorner(family: Int): Corner {
            // Family 0 gives a rounded corner and 1 a cut corner; any other value, such as 2 or
            // -1, falls back to rounded.
            return when (family) {
                0 -> RoundedCorner()
                1 -> CutCorner()
                else -> RoundedCorner()
            }
        }

        @JvmStatic
        fun execSql(connection: DbConnection, sql: String) {
            // The statement is stepped once and is closed by use even if step throws, so this
            // suits SQL run for its effect rather than for rows.
            connection.prepare(sql).use { it.step() }
        }

        @JvmStatic
        fun asDispatcher(executor: Executor): Dispatcher {
            // A DispatcherExecutor yields its wrapped dispatcher. Any other executor is adapted
            // with asCoroutineDispatcher, which gives a new dispatcher rather than one that
            // asExecutor unwrapped.
            val dispatcherExecutor = executor as? DispatcherExecutor
            val dispatcher = dispatcherExecutor?.dispatcher
            if (dispatcher != null) {
                return dispatcher
            }
            return executor.asCoroutineDispatcher()
        }

        // Ratio of the longer display side to the shorter one.
        @JvmStatic
        fun aspectRatio(resources: Resources): Float {
            val displayMetrics = resources.displayMetrics
            // Example: a 1080x2400 portrait screen gives about 2.22 directly; in landscape the
            // 0.45 result is inverted back to about 2.22. A width of 0 makes the float division
            // infinite instead of throwing.
            val ratio = displayMetrics.heightPixels.toFloat() / displayMetrics.widthPixels
            if (ratio < 1.0f) {
                return 1.0f / ratio
            }
            return ratio
        }

        @JvmStatic
        fun javaClassOf(kClass: KClass<*>): Class<*> {
            return (kClass as ClassBasedDeclarationContainer).jClass
        }

        // Maps primitive classes to their boxed counterparts.
        @JvmStatic
        fun javaObjectTypeOf(kClass: KClass<*>): Class<*> {
            val c = (kClass as ClassBasedDeclarationContainer).jClass
            // Example: Int::class maps to the primitive int, whose name "int" selects
            // java.lang.Integer; a non-primitive such as String::class is returned unchanged.
            if (c.isPrimitive) {
                when (c.name) {
                    "double" -> return java.lang.Double::class.java
                    "int" -> return java.lang.Integer::class.java
                    "byte" -> return java.lang.Byte::class.java
                    "char" -> return java.lang.Character::class.java
                    "long" -> return java.lang.Long::class.java
                    "void" -> return java.lang.Void::class.java
                    "boolean" -> return java.lang.Boolean::class.java
                    "float" -> return java.lang.Float::class.java
                    "short" -> return java.lang.Short::class.java
                }
            }
            return c
        }

        @JvmStatic
        fun handleUncaughtException(context: CoroutineContext, exception: Throwable) {
            // Every CoroutineExceptionHandler found by ServiceLoader is tried in turn, and one
            // that throws does not stop the loop. Its failure goes to the thread's
            // uncaught-exception handler, wrapped with the original attached as suppressed, unless
            // the handler rethrew that same exception.
            for (handler in ServiceLoader.load(CoroutineExceptionHandler::class.java)) {
                try {
                    handler.handleException(context, exception)
                } catch (t: Throwable) {
                    val error: Throwable
                    if (exception === t) {
                        error = exception
                    } else {
                        error = RuntimeException("Exception while trying to handle coroutine exception", t)
                        error.addSuppressed(exception)
                    }
                    val thread = Thread.currentThread()
                    thread.uncaughtExceptionHandler.uncaughtException(thread, error)
                }
            }
            try {
                // Any failure while attaching the diagnostic is swallowed, so the delivery below
                // still happens after the registered handlers.
                exception.addSuppressed(ContextDiagnostic(context))
            } catch (t: Throwable) {
            }
            val thread = Thread.currentThread()
            thread.uncaughtExceptionHandler.uncaughtException(thread, exception)
        }

        @JvmStatic
        fun singletonList(o: Any?): List<Any?> {
            return Collections.singletonList(o)
        }

        @JvmStatic
        fun roundToInt(value: Float): Int {
            // NaN is rejected because Math.round would silently map it to 0; otherwise halves
            // round up, so 2.5f gives 3 and -2.5f gives -2.
            if (value.isNaN()) {
                throw IllegalArgumentException("Cannot round NaN value.")
            }
            return Math.round(value)
        }

        @JvmStatic
        fun setElevation(group: ViewGroup, elevation: Float) {
            val background = group.background
            // Backgrounds of any other type are left untouched, so the call does nothing for plain
            // views.
            if (background is ShapeBackground) {
                background.setElevation(elevation)
            }
        }

        // Sums the elevations of all parent views when the elevation overlay is enabled.
        @JvmStatic
        fun setParentAbsoluteElevation(view: View, drawable: ShapeBackground) {
            if (drawable.isElevationOverlayEnabled) {
                var parent: ViewParent? = view.parent
                var elevation = 0.0f
                // The walk stops at the first parent that is not a View, such as the view root;
                // example: parents at elevations 2 and 4 give 6.
                while (parent is View) {
                    elevation += ViewCompat.getElevation(parent)
                    parent = parent.parent
                }
                if (drawable.parentAbsoluteElevation != elevation) {
                    drawable.parentAbsoluteElevation = elevation
                }
            }
        }

        @JvmStatic
        fun updateParentElevation(group: ViewGroup) {
            val background = group.background
            if (background is ShapeBackground) {
                setParentAbsoluteElevation(group, background)
            }
        }

        @JvmStatic
        fun shuffled(iterable: Iterable<Any?>): List<Any?> {
            // toMutableList always builds a new list, so only the copy is shuffled and the
            // caller's iterable keeps its order.
            val list = iterable.toMutableList()
            Collections.shuffle(list)
            return list
        }

        @JvmStatic
        fun throwSqlException(code: Int, message: String?) {
            // Example: code 5 with message "x" yields "Error code: 5, message: x"; a null message
            // leaves only the code. The method never returns normally.
            val builder = StringBuilder("Error code: $code")
            if (message != null) {
                builder.append(", message: $message")
            }
            throw SQLException(builder.toString())
        }

        @JvmStatic
        fun toJson(o: Any?): String {
            return JsonConverter().toJson(o)
        }

        // The names the callers use for the helpers above, and a few more.
        @JvmStatic
        fun <T> wrapInList(o: T): List<T> = Collections.singletonList(o)

        @JvmStatic
        fun <T> listOf(o: T): List<T> = Collections.singletonList(o)

        @JvmStatic
        fun idListOf(id: Int): List<Int> = Collections.singletonList(id)

        @JvmStatic
        fun <T> shuffledCopy(iterable: Iterable<T>): List<T> = iterable.toMutableList().also { Collections.shuffle(it) }

        @JvmStatic
        fun getAspectRatio(resources: Resources): Float = aspectRatio(resources)

        @JvmStatic
        fun runStatement(connection: DbConnection, sql: String) = execSql(connection, sql)

        @JvmStatic
        fun getString(resId: Int): String = core.AppContext.getString(resId)

        @JvmStatic
        fun isLandscape(): Boolean = core.AppContext.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
    }

    override fun encode(o: ByteBuffer, file: File, options: EncodeOptions): Boolean {
        return try {
            // An IOException from writing is reported as false; other exceptions propagate.
            ByteBufferFiles.toFile(o, file)
            true
        } catch (e: IOException) {
            false
        }
    }

    override fun createTag(path: String): AudioTag = EmptyAudioTag()

    override fun createDelayedTag(path: String): AudioTag = EmptyAudioTag()

    override fun createWriteableTag(assetType: Int, path: String,
                                    extractImage: Boolean): AudioTag = EmptyAudioTag()

    override fun getRawArt(path: String): ByteArray? = null
}
