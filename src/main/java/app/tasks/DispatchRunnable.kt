package app.tasks

import android.content.Intent
import android.os.SystemClock
import androidx.core.app.NotificationManagerCompat
import app.tags.AudioTagCache
import app.widget.DeferredAction
import app.support.ErrorLogger as ErrorReporter
import prirelor.gmmp.scanner.ScannerService
import app.support.ErrorLogger as LogExtensions
import app.scanner.ScannerStarter
import app.scanner2.ScanSettings as ScanOptions
import androidx.fragment.app.Fragment

/**
 * Runs one of several small jobs against [target], picked by [kind].
 */
class DispatchRunnable(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {

    /**
     * Kinds: 0 deferred action, 1 scanner queue drain and shutdown, 2 fragment redraw, 3 listener
     * pass, anything else the bidding manager.
     */
    override fun run() {
        when(kind) {
            0 -> {
                (target as DeferredAction).run()
            }
            1 -> {
                val scanner = target as ScannerService
                // Drains every queued intent, then tears the service down; intents queued after
                // the loop ends are not handled here.
                while(scanner.pendingIntents.peek() != null) {
                    val intent: Intent? = scanner.pendingIntents.poll()
                    if (intent != null) {
                        val actionParams = ScanOptions()
                        actionParams.loadFromIntent(intent)
                        if ("full_scan" == actionParams.action) {
                            scanner.scanner?.controller?.showStartNotification(actionParams)
                        }

                        val executor = scanner.scanner
                        executor?.let {
                            // Under 60000 ms of uptime means within the first minute after boot;
                            // auto clean is turned off for this run only.
                            if ("auto_scan" == actionParams.action && SystemClock.elapsedRealtime() < 60000) {
                                LogExtensions.logWarning(executor, "Auto scan trigger soon after boot.  Disabling auto clean")
                                actionParams.cleanDBAfterScan = false
                            }

                            try {
                                // Dispatches on the intent's own action, while the options passed
                                // along come from the same intent.
                                when (intent.action) {
                                    "auto_scan" -> executor.scan(actionParams)
                                    "clean" -> executor.clean(actionParams)
                                    "delete_all" -> {
                                        LogExtensions.logInfo(executor, "Deleting database")
                                        // Wiping the database also cancels the scan notification,
                                        // resets scan bookkeeping and clears the in-memory tag
                                        // and art cache so no stale artwork remains.
                                        NotificationManagerCompat.from(executor.context).cancel(1)
                                        executor.getDatabase().clearAllTables()

                                        executor.lastScanTime = 0L
                                        executor.hasScanned = false

                                        AudioTagCache.CACHE.evictAll()
                                    }
                                    "full_scan" -> executor.scan(actionParams)
                                    "placeholder" -> executor.runPlaceholder(actionParams)
                                    "quick_scan" -> executor.quickScan(actionParams)
                                    else -> {
                                        LogExtensions.logError(executor, "Unknown scanner action " + intent.action, null)
                                    }
                                }
                            } catch (th: Throwable) {
                                // A failing action is reported and the loop carries on with the
                                // next intent; isDone is still set.
                                ErrorReporter.report("safeRun", th.message, th)
                            }

                            executor.isDone = true
                        }

                        // After a full scan, the final notification replaces the start one.
                        if ("full_scan" == actionParams.action) {
                            val engine = scanner.scanner
                            if (engine != null) {
                                engine.controller.notifyProgress(actionParams, engine.jobData)
                            }
                        }
                    }
                }

                val engine = scanner.scanner
                if (engine != null) {
                    val notifier = engine.controller
                    // Drops the notifier's context, manager and builder so nothing keeps them once
                    // the service stops.
                    notifier.context = null
                    notifier.notifier = null
                    notifier.builder = null
                }
                scanner.scanner = null

                val binding = ScannerStarter.connection
                if (binding != null) {
                    try {
                        if (binding.autoStarted) {
                            binding.context.applicationContext.unbindService(binding)
                        }
                        // bound is cleared even if it was never bound; a failure in unbinding is
                        // reported and the binding is still dropped below.
                        binding.autoStarted = false
                    } catch (th: Throwable) {
                        ErrorReporter.report("safeRun", th.message, th)
                    }
                }
                ScannerStarter.connection = null

                scanner.stopSelf()
            }
            2 -> {
                val fragment = target as Fragment

                try {
                    // Detached fragments are skipped; postInvalidate may be called off the main
                    // thread, and any failure is reported rather than thrown.
                    if (!fragment.isDetached) {
                        fragment.requireView().postInvalidate()
                    }
                } catch (th: Throwable) {
                    ErrorReporter.report("safeRun", th.message, th)
                }
            }
            3 -> {
                // The fragment library's own pass over its back stack listeners (private to
                // FragmentManager); the app never queues this kind.
            }
            else -> {
                // Unity Ads' bidding manager: no ads in this build.
            }
        }
    }
}
