/*
 * Runs one of several unrelated jobs on the single object it is given, chosen by kind. The
 * constructor pairs a target with an integer, and run() casts target to the type that branch
 * expects. A wrong pairing therefore fails at the cast when run() is called, not at construction.
 * The branches share no state with each other. The emoji font branch hands off to loadEmojiFont,
 * which holds the loader's lock around each access to its callback. Any kind outside 0 to 6 falls
 * to the service startup branch.
 */
package app.tasks

import app.actions.FileDeleteActions
import app.billing2.BillingHolder
import app.billing2.BillingManager
import app.callbacks.ActionHandler as BillingCallbacks
import app.cast2.CastPlayer
import collections.CollectionUtils
import app.collections.ListUtils
import app.core.BaseComponent
import app.core.LicenseChecker
import android.os.Trace
import androidx.core.graphics.TypefaceCompat
import androidx.core.graphics.TypefaceCompatUtil
import androidx.emoji2.text.MetadataRepo
import app.emoji.FontMetadataLoader
import app.event.CountEvent
import app.event.GenericEvent
import app.event.QueueIndexEvent
import app.listeners.BillingConnectionListener
import app.util3.DebugLog
import app.media.Track
import app.session.Session
import audio.AudioStateMonitor
import db.DelayScheduler
import prirelor.gmmp.playback.service.MusicService

class TaskRunnable(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                (target as Session).index = -1
            }
            1 -> {
                // This is a nullable cast, so a null target, or any string other than the two
                // below, posts nothing.
                val s = target as String?
                if (s == "shuffle") {
                    GenericEvent.postAction(500)
                } else if (s == "play") {
                    GenericEvent.postAction(1)
                }
            }
            2 -> {
                val track = target as Track
                // The single track is wrapped in a list for the file work and its id for the
                // delete requests. Both results are joined and flattened so they go out in one
                // enqueue call.
                val wrappedTrack = listOf(track)
                val fileDeleteWork = FileDeleteActions.buildFileDeleteWork(wrappedTrack)
                val trackDeleteRequests = FileDeleteActions.buildTrackDeleteRequests(listOf(track.id))
                val works = ListUtils.listOf(fileDeleteWork, trackDeleteRequests)
                FileDeleteActions.enqueueWorkChain(CollectionUtils.flatten(works))
            }
            3 -> {
                val scheduler = target as DelayScheduler
                // Keeps running scheduled work, sleeping until the next deadline, until nothing is left.
                while (true) {
                    // nextDelay is given the current time in nanoseconds. A result of -1 ends
                    // run() itself. A result of zero loops again at once without waiting.
                    val delay = scheduler.nextDelay(System.nanoTime())
                    if (delay == -1L) {
                        return
                    }
                    if (delay > 0L) {
                        // The nanosecond delay is split for Object.wait(ms, nanos). For example,
                        // 2,500,000 ns becomes 2 ms and 500,000 ns. The remainder is below
                        // 1,000,000, so it fits the int argument.
                        val ms = delay / 1_000_000L
                        val nanos = (delay - ms * 1_000_000L).toInt()
                        // wait needs the scheduler's monitor to be held. An interrupt or an early
                        // notify just falls through to the loop, which recomputes the delay.
                        synchronized(scheduler) {
                            try {
                                (scheduler as Object).wait(ms, nanos)
                            } catch (e: InterruptedException) {
                            }
                        }
                    }
                }
            }
            4 -> {
                loadEmojiFont()
            }
            5 -> {
                target as CastPlayer
            }
            6 -> {
                val monitor = target as AudioStateMonitor
                monitor.settings.noisyReceiverState = false
            }
            else -> {
                // Every kind other than 0 to 6 lands here, so target must then be a MusicService.
                val service = target as MusicService
                val applicationContext = service.applicationContext
                // Each callback gets the application context. A throw from one callback is logged
                // and the loop goes on, so later callbacks still run.
                for (callback in service.components.lifecycleCallbacks) {
                    try {
                        callback.onStart(applicationContext)
                    } catch (e: Throwable) {
                        DebugLog.logError("safeRun", e.message, e)
                    }
                }
                // The two modes are posted first. Then isRunning is set, and only then is the
                // startup event emitted.
                val state = service.serviceState
                CountEvent.postCount(state.shuffleMode().value)
                QueueIndexEvent.postIndex(state.repeatMode().value)
                state.isRunning = true
                service.eventSubject.onNext(MusicService.ServiceStartupEvent())
                // A BillingManager already held by BillingHolder is reused. Otherwise one is
                // created with the application context and stored there for later runs.
                var billingManager = BillingHolder.instance
                if (billingManager == null) {
                    billingManager = BillingManager(service.applicationContext)
                    BillingHolder.instance = billingManager
                }
                val onConnected = BillingCallbacks(billingManager, 3)
                // When not connected, onConnected runs from the connection callback. When already
                // connected, it is invoked at once with true. Both paths reach the same handler.
                if (!billingManager.connected) {
                    billingManager.billingClient.startConnection(app.billing.BillingCallbacks(billingManager) { onConnected.invoke(it) })
                } else {
                    onConnected.invoke(true)
                }
                (service.components.get(LicenseChecker::class) as BaseComponent).attach(service)
            }
        }
    }

    private fun loadEmojiFont() {
        val loader = target as FontMetadataLoader
        // With loader.callback null, nothing is fetched and loader.cleanUp() is not called.
        synchronized(loader.lock) {
            if (loader.callback == null) {
                return
            }
        }
        try {
            // The font fetch runs outside loader.lock, so the lock is held only around reads of
            // the callback.
            val result = loader.retrieveFontInfo()
            val resultCode: Int = result.resultCode
            if (resultCode == 2) {
                synchronized(loader.lock) {
                }
            }
            // A nonzero code is thrown into the catch below, which reports it through loader.callback?.onFailed.
            if (resultCode != 0) {
                throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
            }
            // The Trace sections are nested and each is closed in a finally, so begin and end stay
            // paired even when typeface creation or the file check throws.
            val repo = try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val context = loader.context
                val fonts = arrayOf(result)
                Trace.beginSection("TypefaceCompat.createFromFontInfo")
                val typeface = try {
                    TypefaceCompat.createFromFontInfo(context, null, fonts, 0)
                } finally {
                    Trace.endSection()
                }
                // The font file is memory-mapped from the result's uri. A null buffer or a null
                // typeface becomes an exception that reaches the outer catch.
                val buffer = TypefaceCompatUtil.mmap(loader.context, null, result.uri)
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    // The created MetadataRepo is the value of these blocks and becomes repo.
                    MetadataRepo.create(typeface, buffer)
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            // loader.callback is read under the loader.lock lock and tolerated as null. Success and failure
            // both end with loader.cleanUp().
            synchronized(loader.lock) {
                loader.callback?.onLoaded(repo)
            }
            loader.cleanUp()
            return
        } catch (t: Throwable) {
            synchronized(loader.lock) {
                loader.callback?.onFailed(t)
            }
            loader.cleanUp()
        }
    }
}
