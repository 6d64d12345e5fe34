package app.tasks

import alerts.Notifications
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.os.SystemClock
import artcache.ArtCache
import com.unity3d.services.ads.gmascar.managers.BiddingBaseManager
import compat.NotificationBuilder
import deferred.DeferredAction
import diagnostics.ErrorReporter
import functions.PairAction
import prirelor.gmmp.scanner.ScannerService
import logging.LogExtensions
import navigation.ActivityTargets
import platform.SdkCheck
import scanning.ScannerConnections
import scanoptions.ScanOptions
import screens.ViewFragment
import util.Calls
import androidx.fragment.app.FragmentManager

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
                (target as DeferredAction).execute()
            }
            1 -> {
                val scanner = target as ScannerService
                // Drains every queued intent, then tears the service down; intents queued after
                // the loop ends are not handled here.
                while(scanner.intentQueue.peek() != null) {
                    val intent: Intent? = scanner.intentQueue.poll()
                    if (intent != null) {
                        val actionParams = ScanOptions()
                        actionParams.readFrom(intent)
                        if ("full_scan" == actionParams.action && actionParams.showProgress) {
                            val engine = scanner.engine
                            if (engine != null) {
                                val appContext = engine.notifier.context
                                if (appContext != null) {
                                    val target = Intent(appContext, ActivityTargets.mainActivity)
                                    // FLAG_IMMUTABLE exists only from API 23, so older versions
                                    // pass no flags.
                                    val flags = if (SdkCheck.isAtLeast(23)) PendingIntent.FLAG_IMMUTABLE else 0
                                    val pendingIntent = PendingIntent.getActivity(appContext, 0, target, flags)
                                    val notificationBuilder = NotificationBuilder(appContext, "gmmpScannerChannel")
                                    notificationBuilder.setTickerText(appContext.getString(2131886770))
                                    notificationBuilder.contentTitle = NotificationBuilder.limitLength(appContext.getString(2131886770))
                                    notificationBuilder.contentText = NotificationBuilder.limitLength(appContext.getString(2131886165))
                                    notificationBuilder.notification.icon = 2131231225
                                    notificationBuilder.setFlag(Notification.FLAG_ONGOING_EVENT, true)
                                    notificationBuilder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true)
                                    notificationBuilder.contentIntent = pendingIntent
                                    notificationBuilder.build()
                                }
                            }
                        }

                        val executor = scanner.engine
                        executor?.let {
                            val actionParams = ScanOptions()
                            actionParams.readFrom(intent)
                            // Under 60000 ms of uptime means within the first minute after boot;
                            // auto clean is turned off for this run only.
                            if ("auto_scan" == actionParams.action && SystemClock.elapsedRealtime() < 60000) {
                                LogExtensions.logWarning(executor, "Auto scan trigger soon after boot.  Disabling auto clean")
                                actionParams.autoClean = false
                            }

                            try {
                                // Dispatches on the intent's own action, while the options passed
                                // along come from the same intent.
                                when (intent.action) {
                                    "auto_scan" -> executor.scan(actionParams)
                                    "clean" -> executor.clean(actionParams)
                                    "delete_all" -> {
                                        LogExtensions.logInfo(executor, "Deleting database")
                                        // Wiping the database also cancels notification 101,
                                        // resets scan bookkeeping and clears the in-memory art
                                        // cache so no stale artwork remains.
                                        Notifications.cancelNotification(101)

                                        val resetAction = PairAction(2)
                                        Calls.runWith(executor.workQueue, resetAction)

                                        executor.lastScanTime = 0L
                                        executor.hasScanned = false

                                        ArtCache.memoryCache.evictAll()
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
                                // next intent; finished is still set.
                                ErrorReporter.report("safeRun", th.message, th)
                            }

                            executor.finished = true
                        }

                        // After a full scan with progress, the final notification is posted under
                        // id 1 when manager and builder are both still present.
                        if ("full_scan" == actionParams.action && actionParams.showProgress) {
                            val engine = scanner.engine
                            if (engine != null) {
                                val notifier = engine.notifier
                                val manager = notifier.manager
                                val builder = notifier.builder
                                if (manager != null && builder != null) {
                                    manager.post(1, builder.build())
                                }
                            }
                        }
                    }
                }

                val engine = scanner.engine
                if (engine != null) {
                    val notifier = engine.notifier
                    // Drops the notifier's context, manager and builder so nothing keeps them once
                    // the service stops.
                    notifier.context = null
                    notifier.manager = null
                    notifier.builder = null
                }
                scanner.engine = null

                val binding = ScannerConnections.binding
                if (binding != null) {
                    try {
                        if (binding.bound) {
                            binding.context.applicationContext.unbindService(binding)
                        }
                        // bound is cleared even if it was never bound; a failure in unbinding is
                        // reported and the binding is still dropped below.
                        binding.bound = false
                    } catch (th: Throwable) {
                        ErrorReporter.report("safeRun", th.message, th)
                    }
                }
                ScannerConnections.binding = null

                scanner.stopSelf()
            }
            2 -> {
                val fragment = target as ViewFragment

                try {
                    // Detached fragments are skipped; postInvalidate may be called off the main
                    // thread, and any failure is reported rather than thrown.
                    if (!fragment.isDetached) {
                        fragment.contentView().postInvalidate()
                    }
                } catch (th: Throwable) {
                    ErrorReporter.report("safeRun", th.message, th)
                }
            }
            3 -> {
                val fragment = target as FragmentManager
                val listeners = fragment.o
                // Size is taken once, so entries added during the pass are not visited.
                val size = listeners.size
                var index = 0
                while (index < size) {
                    val opsk = listeners[index]
                    index++
                    opsk.c()
                }
            }
            else -> {
                BiddingBaseManager.c(target as BiddingBaseManager)
            }
        }
    }
}
