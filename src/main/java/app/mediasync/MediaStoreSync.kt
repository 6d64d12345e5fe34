/*
 * Decides when the audio library needs rescanning and runs queued scan jobs one at a time.
 * URI-change notifications from `syncSource` are debounced on the executor, and each quiet period
 * triggers `detectMediaChanges`, which queries MediaStore and returns "auto_scan", "clean" or an
 * empty string; that result is handed to a lifecycle-scoped callback. The head of `scanQueue` is
 * the job in progress: each `ScannerEvent` drops it and submits the next one. `onCreate` must run
 * before `onStart`, scanner events arrive only between `onStart` and `onStop`, and `onDestroy`
 * stores the sync time and drops the context.
 */
package app.mediasync

import app.player.MixedActionFunction as ContextCallback
import app.logging.logDebug
import autodispose2.ScopeProvider
import app.functions.ActionHandler as InstanceCallback
import app.callbacks2.PlayerSettingsSupplier
import app.scanner2.ScanSettings
import preferences.IntPreference
import preferences.LongPreference
import io.reactivex.rxjava3.functions.Function
import app.helpers.LogTagged
import app.helpers.ObservableUtils
import io.reactivex.rxjava3.internal.observers.LambdaObserver
import io.reactivex.rxjava3.internal.functions.Functions
import app.util3.DebugLog
import io.reactivex.rxjava3.schedulers.Schedulers
import android.content.Context
import android.os.SystemClock
import android.provider.MediaStore
import app.events.EventSubscriber.EventSubscriberRegistry
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import optional.Preference2 as ObservablePreference
import autodispose2.autoDispose
import app.playback.LifecycleHost

class MediaStoreSync(private val executor: ExecutorService) : LifecycleHost(), LogTagged, EventSubscriberRegistry {

    /**
     * Created in `onCreate`; `onStart` dereferences it with `!!`, so starting before creation
     * throws.
     */
    @JvmField var syncSource: UriChangeObserver? = null
    /**
     * Set from `onCreate` until `onDestroy`. While it is null, `detectMediaChanges` returns "" and
     * `onScannerEvent` submits nothing.
     */
    private var context: Context? = null

    @Suppress("UNCHECKED_CAST")
    private val syncEnabled: Lazy<ObservablePreference<Boolean>> = lazy { PlayerSettingsSupplier(6).invoke() as ObservablePreference<Boolean> }
    /**
     * Holds at most 10 settings. The head stays in place while its scan runs and is removed only
     * when the completion event arrives.
     */
    @JvmField val scanQueue = ArrayBlockingQueue<ScanSettings>(10)
    /**
     * Persisted count of audio rows; -1 means no count has been recorded yet, which blocks the
     * "clean" result.
     */
    private var lastSyncCount: Int by IntPreference("mediaStoreSync_lastSyncCount", -1)
    /**
     * Milliseconds since the epoch, persisted, and compared against MediaStore `DATE_ADDED` after
     * dividing by 1000.
     */
    private var lastSyncTime: Long by LongPreference("mediaStoreSync_lastSyncTime", System.currentTimeMillis())

    @Suppress("UNUSED_PARAMETER")
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onScannerEvent(event: ScannerEvent) {
        // An event that arrives with an empty queue is ignored. Otherwise the finished head is
        // removed, and the new head is only peeked, so it stays queued until its own completion
        // event.
        if (scanQueue.isNotEmpty()) {
            logDebug("Scan job complete.  Removing from queue")
            scanQueue.remove()
            val peekSettings = scanQueue.peek()
            val peekContext = context
            // With no context, the next job stays at the head and is not submitted until a later
            // event arrives.
            if (peekSettings != null && peekContext != null) {
                logDebug("Submitting scan job")
                peekSettings.sendScanRequest(peekContext, "auto_scan")
            }
        }
    }

    override fun onCreate(context: Context) {
        this@MediaStoreSync.context = context
        syncSource = UriChangeObserver(context)
    }

    override fun onStart(context: Context) {
        // Throws if `onCreate` has not set the source.
        val source = syncSource!!
        // Debounced library changes are mapped to a scan reason
        val changes = (
                source.uriFlow
                        .subscribeOn(Schedulers.from(executor))
                        .debounce(15L, TimeUnit.SECONDS)
                        .observeOn(Schedulers.from(executor))).map(
                Function<String, String> { detectMediaChanges() })
        val scope: ScopeProvider = this
        // A burst of URI notifications produces one check, made only after 15 seconds with no
        // further notification. Every result, including the empty string, goes to the callback
        // together with this object and the start context.
        ObservableUtils.subscribeWith(changes.autoDispose(scope), ContextCallback(7, this, context))

        val enabledChanges = syncEnabled.value.asObservable()
                .observeOn(Schedulers.from(executor))
                .subscribeOn(Schedulers.from(executor))
        val enabledScope: ScopeProvider = this
        val onNext = ObservableUtils.toConsumer(InstanceCallback(this, 8))
        val onError = ObservableUtils.defaultConsumer()
        // Each emitted value of the enabled preference goes to the handler, and errors go to the
        // default consumer. Both subscriptions are bound to this host's scope through
        // `autoDispose`.
        enabledChanges.autoDispose(enabledScope).subscribe(LambdaObserver(onNext, onError, Functions.EMPTY_ACTION, Functions.emptyConsumer()))

        // Events are received only between onStart and onStop.
        register()
    }

    override fun onStop(context: Context) {
        // While stopped, completion events are missed, so the queue head is not advanced.
        unregister()
    }

    override fun onDestroy(context: Context) {
        super.onDestroy(context)
        // Files added before this moment are not reported as new by later checks.
        lastSyncTime = System.currentTimeMillis()
        this.context = null
    }

    /**
     * Returns "" when sync is disabled, the context is gone, or nothing changed. When disabled, it
     * neither queries nor updates the stored time or count.
     */
    private fun detectMediaChanges(): String {
        var mediaSettings = ""
        if (syncEnabled.value.value) {
            try {
                logDebug("Checking for media library changes")
                val context = this.context
                if (context != null) {
                    val contentResolver = context.contentResolver
                    val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    val projection = arrayOf(MediaStore.Audio.Media._ID)

                    val selection = MediaStore.Audio.Media.DATE_ADDED + " > ?"
                    // `DATE_ADDED` is in seconds, so for example 1,700,000,000,123 ms becomes
                    // "1700000000".
                    val selectionArgs = arrayOf((lastSyncTime / 1000L).toString())

                    val cursor = contentResolver.query(uri, projection, selection, selectionArgs, null)
                    val newFiles: Int
                    if (cursor != null) {
                        // Files added since the last check trigger a scan
                        newFiles = cursor.count
                        if (newFiles > 0) {
                            mediaSettings = "auto_scan"
                        }
                        cursor.close()
                    } else {
                        newFiles = 0
                    }

                    // The stored time advances even when the first cursor is null, so any later
                    // additions are counted from now.
                    val newSyncTime = System.currentTimeMillis()
                    lastSyncTime = newSyncTime
                    // With no selection, this counts every audio row, giving the current library
                    // size.
                    val currentFlagCursor = context.contentResolver.query(uri, arrayOf(MediaStore.Audio.Media._ID), null, null, null)

                    if (currentFlagCursor != null) {
                        // A changed library size (once the device has been up for a minute) with no new files means removals
                        val wasRefreshed = currentFlagCursor.count != lastSyncCount && SystemClock.elapsedRealtime() > 60000L
                        if (newFiles == 0 && wasRefreshed && lastSyncCount != -1) {
                            mediaSettings = "clean"
                        }

                        if (wasRefreshed) {
                            lastSyncCount = currentFlagCursor.count
                        }
                        currentFlagCursor.close()
                    }
                    return mediaSettings
                }
            } catch (e: Throwable) {
                // A failure is logged, and the method returns whatever reason was set before it,
                // possibly "auto_scan".
                DebugLog.log("safeRun", e.message, e)
            }
        }
        return mediaSettings
    }
}
