/*
 * Collects unrelated static helpers in a companion object, plus one class that stands in for three
 * library callbacks. As an image transcoder it turns an animated drawable into bytes. As an
 * image-loader lifecycle it starts listeners at once. As a background renderer it clears views
 * instead of loading art. The helpers cover app-op-aware permission checks, escaping protobuf byte
 * strings, suspending on a future, a queue drain loop and its termination check, lazy factories,
 * precondition checks and clamping. The drain loop and checkTerminated work as a pair over the
 * same queue and signal object; the other helpers stand alone.
 */
package app.support

import android.app.AppOpsManager
import android.content.ContentResolver
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Process
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.ResourceManagerInternal
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import app.background.BackgroundRenderer
import app.playinginfo.PlayingInfoArtStyle
import app.queue.LinkedNonBlockingQueue as LinkedQueue
import app.queue.LinkedNonBlockingQueue as SimpleQueue
import app.rx.FlowableWithSignal
import app.util6.SynchronizedLazyImpl
import app.functions.ActionCallback
import art.AlbumArtModel
import art.Artwork
import androidx.work.impl.constraints.ConstraintsState as ConstraintState
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options as DecodeOptions
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.bytes.BytesResource as ByteArrayResource
import com.bumptech.glide.load.resource.gif.GifDrawable as AnimatedDrawable
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder as Transcoder
import com.bumptech.glide.manager.Lifecycle as ImageLifecycle
import com.bumptech.glide.manager.LifecycleListener as ImageLifecycleListener
import com.bumptech.glide.util.ByteBufferUtil as BufferUtil
import com.google.common.util.concurrent.ListenableFuture as ObservableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.Uninterruptibles as FutureHelpers
import com.google.protobuf.ByteString
import io.reactivex.rxjava3.core.Observer as Downstream
import io.reactivex.rxjava3.disposables.Disposable as Releasable
import prirelor.gmmp.ui.shared.view.CrossfadeImageView
import java.util.Objects
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * kind only changes toString; every callback behaves the same for any kind.
 */
class CommonUtils(@JvmField val kind: Int) : Transcoder<AnimatedDrawable, ByteArray>, ImageLifecycle, BackgroundRenderer {

    /**
     * Ignores the art model and style and cancels whatever image request is bound to the view,
     * leaving it empty.
     */
    override fun bindImage(context: Context, request: AlbumArtModel, hashKey: PlayingInfoArtStyle, view: ImageView) {
        Glide.with(context).clear(view)
    }

    /**
     * Shows no background: the crossfade view is reset and the optional overlay, when given, is
     * hidden.
     */
    override fun bindBackground(context: Context, request: Artwork, hashKey: PlayingInfoArtStyle, view: CrossfadeImageView, imageView2: View?) {
        val imageOverlayView = imageView2
        view.reset()
        imageOverlayView?.visibility = View.GONE
    }

    /**
     * No listener list is kept, so there is nothing to remove.
     */
    override fun removeListener(imageView: ImageLifecycleListener) {
    }

    /**
     * Listeners are started at once and never get a stop or destroy call from this lifecycle.
     */
    override fun addListener(imageView: ImageLifecycleListener) {
        imageView.onStart()
    }

    // Copies the animation's raw bytes (the library's own GIF-to-bytes transcode).
    override fun transcode(resource: Resource<AnimatedDrawable>, options: DecodeOptions): Resource<ByteArray> {
        return ByteArrayResource(BufferUtil.toBytes(resource.get().buffer))
    }

    /**
     * Kind 4 prints as the coroutine sharing-policy label; any other kind falls back to the
     * default identity string.
     */
    override fun toString(): String {
        return when (kind) {
            4 -> "SharingStarted.Lazily"
            else -> super.toString()
        }
    }

    companion object {
        @JvmField
        var instance: CommonUtils? = null

        @JvmStatic
        fun lifecycleScope(owner: LifecycleOwner): LifecycleCoroutineScope {
            return owner.lifecycle.coroutineScope
        }

        /**
         * Returns 0 when granted, -1 when the permission itself is denied or no package can be
         * found for this uid, and -2 when the permission is held but its app op is not allowed.
         */
        @JvmStatic
        fun permissionCheck(context: Context, str: String): Int {
            val myPid = Process.myPid()
            val myUid = Process.myUid()
            var packageName = context.packageName

            // -1 is the platform's denied result, so the app-op step only runs for permissions the
            // process holds.
            if (context.checkPermission(str, myPid, myUid) == -1) return -1

            // A permission with no app op behind it counts as granted once the check above has
            // passed.
            val packageOpPermission = AppOpsManager.permissionToOp(str) ?: return 0
            // Without a package name, the first package for this uid is used; a uid with no
            // packages is treated as denied.
            if (packageName == null) {
                val packagesForUid = context.packageManager.getPackagesForUid(myUid)
                if (packagesForUid == null || packagesForUid.size <= 0) return -1
                packageName = packagesForUid[0]
            }

            // The first branch only runs on Android 10 or later, and only when the package name
            // was the context's own. A name taken from the fallback above makes Objects.equals
            // false and goes to the proxy-note path.
            val noteProxyOpNoThrow: Int = if (Process.myUid() == myUid &&
                Objects.equals(context.packageName, packageName) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                val appOpsManager = context.getSystemService(AppOpsManager::class.java)
                // A missing AppOpsManager yields mode 1, which is non-zero and so ends as -2.
                val readRes = appOpsManager?.checkOpNoThrow(packageOpPermission, Binder.getCallingUid(), packageName) ?: 1

                when(readRes) {
                    AppOpsManager.MODE_ALLOWED -> {
                        // Only an allowed result for the calling uid leads to the second check,
                        // for this process's own uid and op package.
                        appOpsManager?.checkOpNoThrow(packageOpPermission, myUid, context.opPackageName) ?: 1
                    }
                    else -> readRes
                }
            } else {
                context.getSystemService(AppOpsManager::class.java).noteProxyOpNoThrow(packageOpPermission, packageName)
            }

            // Any mode other than MODE_ALLOWED (0) becomes -2.
            return if (noteProxyOpNoThrow != 0) -2 else 0
        }

        /**
         * Produces a C-style escaped string. Named control bytes, quotes and backslash get their
         * short escapes, printable ASCII passes through, and every other byte becomes a
         * three-digit octal escape. For example, byte 0 gives \000.
         */
        @JvmStatic
        fun escapeBytes(string: ByteString): String {
            val builder = StringBuilder(string.size())
            for (i in 0 until string.size()) {
                // byteAt returns a signed byte, so values from 0x80 to 0xFF arrive here as
                // negative ints and miss every case above.
                val byteValue: Int = string.byteAt(i).toInt()
                when (byteValue) {
                    7 -> builder.append("\\a")
                    8 -> builder.append("\\b")
                    9 -> builder.append("\\t")
                    10 -> builder.append("\\n")
                    11 -> builder.append("\\v")
                    12 -> builder.append("\\f")
                    13 -> builder.append("\\r")
                    34 -> builder.append("\\\"")
                    39 -> builder.append("\\'")
                    92 -> builder.append("\\\\")
                    else -> {
                        if (byteValue >= 0x20 && byteValue <= 0x7E) {
                            builder.append(byteValue.toChar())
                        } else {
                            // The masks keep the octal digits right even for negative ints. Byte
                            // 0x80 is -128, or 0xFFFFFF80; ushr 6 and 3 gives 2, ushr 3 and 7
                            // gives 0, and and 7 gives 0, so the output is \200.
                            builder.append('\\')
                            builder.append(((byteValue ushr 6 and 3) + 0x30).toChar())
                            builder.append(((byteValue ushr 3 and 7) + 0x30).toChar())
                            builder.append(((byteValue and 7) + 0x30).toChar())
                        }
                    }
                }
            }
            return builder.toString()
        }

        @JvmStatic
        fun loadDrawable(context: Context, i: Int): Drawable? {
            return ResourceManagerInternal.get().getDrawable(context, i)
        }

        /**
         * Completes right away when the future is already done. Otherwise it suspends until the
         * future's listener, a ListenerRunnable of kind 0 given the continuation, runs on the
         * thread that completes the future.
         */
        @JvmStatic
        suspend fun awaitFuture(qVar: ObservableFuture<*>): Any? {
            try {
                if (qVar.isDone) {
                    return FutureHelpers.getUninterruptibly(qVar)
                }
            } catch (executionException: ExecutionException) {
                // The wrapper is dropped so the caller sees the future's own failure, not
                // ExecutionException.
                throw executionException.cause!!
            }

            return suspendCancellableCoroutine<Any?> { jj ->
                qVar.addListener(ListenerRunnable(0, qVar, jj), MoreExecutors.directExecutor())
                // Cancelling the coroutine cancels the future without interrupting work already
                // running.
                jj.invokeOnCancellation { qVar.cancel(false) }
            }
        }

        /**
         * True for an empty list. Otherwise it stops at the first state that is not ConstraintsMet
         * and returns false.
         */
        @JvmStatic
        fun allSuccessful(publishers: List<ConstraintState>): Boolean {
            if (!publishers.isEmpty()) {
                for (publisher in publishers) {
                    if (publisher !is ConstraintState.ConstraintsMet) {
                        return false
                    }
                }
            }
            return true
        }

        /**
         * Emits queued values until the queue is empty. It then subtracts the work count it has
         * handled from qd.wip and only leaves once that reaches zero, so a signal that arrives
         * mid-drain triggers another pass rather than being lost.
         */
        @JvmStatic
        fun drainLoop(queue: LinkedQueue<Any?>, subscriber: Downstream<Any>, disposables: Releasable?, qd: FlowableWithSignal<*, *, *>) {
            // Starts at 1 for the increment that got this caller into the loop.
            var missed = 1

            while (true) {
                val d = qd.done
                val empty = queue.isEmpty()

                if (checkTerminated(d, empty, subscriber, queue, disposables, qd)) {
                    return
                }

                while (true) {
                    val d2 = qd.done
                    val v = queue.poll()
                    val empty2 = v == null

                    if (checkTerminated(d2, empty2, subscriber, queue, disposables, qd)) {
                        return
                    }

                    if (empty2) {
                        // A non-zero result means more signals came in meanwhile; breaking to the
                        // outer loop re-checks termination before polling again.
                        missed = qd.wip.addAndGet(-missed)

                        if (missed == 0) {
                            return
                        }
                        break
                    }

                    qd.accept(subscriber, v)
                }
            }
        }

        /**
         * Cancellation wins over completion: the queue is cleared and resources released without
         * calling onComplete. Completion needs both the done flag and an empty queue, so items
         * still queued after done are emitted first.
         */
        @JvmStatic
        fun checkTerminated(d: Boolean, empty: Boolean, subscriber: Downstream<Any>, queue: SimpleQueue<Any?>, disposables: Releasable?, qd: FlowableWithSignal<*, *, *>): Boolean {
            if (qd.cancelled) {
                queue.clear()
                disposables!!.dispose()
                return true
            }

            // done is read before the poll by the callers, so a value enqueued just before done is
            // set is still drained.
            if (d && empty) {
                disposables?.dispose()
                subscriber.onComplete()
                return true
            }

            return false
        }

        /**
         * Null, non-content schemes and any other authority give false.
         */
        @JvmStatic
        fun isMediaStoreUri(uri: Uri?): Boolean {
            return uri != null && ContentResolver.SCHEME_CONTENT == uri.getScheme() && MediaStore.AUTHORITY == uri.getAuthority()
        }

        /** A lazy value (the settings states) built by its supplier on first use, once. */
        @JvmStatic
        fun <T> newLazyState(initializer: () -> T): SynchronizedLazyImpl<T> {
            return SynchronizedLazyImpl(initializer)
        }

        /**
         * Runs the initializer with no locking; only suited to values first read on a single
         * thread.
         */
        @JvmStatic
        fun <T> unsafeLazy(initializer: () -> T): Lazy<T> {
            return lazy(LazyThreadSafetyMode.NONE, initializer)
        }

        /**
         * Kotlin's default lazy mode synchronizes, so concurrent first reads run the initializer
         * once.
         */
        @JvmStatic
        fun <T> synchronizedLazy(initializer: () -> T): Lazy<T> {
            return lazy(initializer)
        }

        /**
         * The failure call is made only when the condition is false; message is passed through
         * unchanged.
         */
        @JvmStatic
        fun checkArgument(message: String, b: Boolean) {
            if (!b) {
                CheckFailures.failArgument(message)
            }
        }

        @JvmStatic
        fun checkState(objects: Boolean) {
            if (!objects) CheckFailures.failState()
        }

        /**
         * Delegates with a fixed default message.
         */
        @JvmStatic
        fun <T> checkNotNull(objects: T?) {
            checkNotNull(objects, "Argument must not be null")
        }

        @JvmStatic
        fun <T> checkNotNull(objects: T?, string: String) {
            if (objects == null) CheckFailures.failNotNull(string)
        }

        /**
         * Below min gives min and above max gives max, tested in that order. So clampInt(15, 0,
         * 10) is 10, and with min > max, as in clampInt(5, 10, 3), the result is min, 10.
         */
        @JvmStatic
        fun clampInt(value: Int, min: Int, max: Int): Int {
            return if (value < min) min else if (value > max) max else value
        }

        /**
         * A NaN value fails both comparisons and comes back as NaN.
         */
        @JvmStatic
        fun clampFloat(value: Float, min: Float, max: Float): Float {
            return if (value < min) min else if (value > max) max else value
        }
    }
}
