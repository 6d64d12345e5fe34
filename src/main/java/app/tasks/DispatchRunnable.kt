/*
 * Runs one small job per instance, chosen by kind, with target cast to the type that job needs.
 * Kind 1 drives a scanner service to the end of its queue. It takes each pending intent in turn,
 * runs the matching scan, clean or reset action, and updates the scan notification. When the queue
 * is empty it drops the scanner and its notifier references, unbinds an auto-started connection
 * and stops the service. Kind 2 redraws a fragment's view, and the remaining kinds hand the target
 * to a single call.
 */
package app.tasks

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import app.actions.ResourceUtils
import app.tags.AudioTagCache
import com.unity3d.services.ads.gmascar.managers.BiddingBaseManager
import app.widget.DeferredAction
import app.support.ErrorLogger as ErrorReporter
import prirelor.gmmp.R
import prirelor.gmmp.scanner.ScannerService
import app.support.ErrorLogger as LogExtensions
import prirelor.gmmp.ui.main.MainActivity
import app.scanner.ScannerStarter
import app.scanner2.ScanSettings as ScanOptions

/**
 * Runs one of several small jobs against [target], picked by [kind].
 */
class DispatchRunnable(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {

    override fun run() {
        when(kind) {
            0 -> {
                (target as DeferredAction).run()
            }
            1 -> {
                val scanner = target as ScannerService
                // peek followed by poll can still yield null if another thread took the item,
                // hence the null check.
                while(scanner.pendingIntents.peek() != null) {
                    val intent: Intent? = scanner.pendingIntents.poll()
                    if (intent != null) {
                        // Options are parsed from the intent here and again below; each parse
                        // gives a fresh object.
                        val actionParams = ScanOptions()
                        actionParams.loadFromIntent(intent)
                        if ("full_scan" == actionParams.action && actionParams.showNotifications) {
                            val engine = scanner.scanner
                            if (engine != null) {
                                val appContext = engine.controller.context
                                if (appContext != null) {
                                    val target = Intent(appContext, MainActivity::class.java)
                                    // FLAG_IMMUTABLE exists from API 23; earlier versions get no
                                    // flags.
                                    val flags = if (ResourceUtils.isAtLeastSdk(23)) PendingIntent.FLAG_IMMUTABLE else 0
                                    val pendingIntent = PendingIntent.getActivity(appContext, 0, target, flags)
                                    val notificationBuilder = NotificationCompat.Builder(appContext, "gmmpScannerChannel")
                                    notificationBuilder.setTicker(appContext.getString(R.string.scan_notification_title))
                                    notificationBuilder.setContentTitle(appContext.getString(R.string.scan_notification_title))
                                    notificationBuilder.setContentText(appContext.getString(R.string.scan_notification_text))
                                    notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                                    notificationBuilder.setOngoing(true)
                                    notificationBuilder.setOnlyAlertOnce(true)
                                    notificationBuilder.setContentIntent(pendingIntent)
                                    notificationBuilder.build()
                                }
                            }
                        }

                        val executor = scanner.scanner
                        executor?.let {
                            val actionParams = ScanOptions()
                            actionParams.loadFromIntent(intent)
                            // elapsedRealtime counts from boot, so an auto scan within the first
                            // 60000 ms (one minute) keeps its scan but skips the database clean.
                            if ("auto_scan" == actionParams.action && SystemClock.elapsedRealtime() < 60000) {
                                LogExtensions.logWarning(executor, "Auto scan trigger soon after boot.  Disabling auto clean")
                                actionParams.cleanDBAfterScan = false
                            }

                            try {
                                // The dispatch goes by the intent's own action string, while the
                                // checks around it use the parsed action.
                                when (intent.action) {
                                    "auto_scan" -> executor.scan(actionParams)
                                    "clean" -> executor.clean(actionParams)
                                    "delete_all" -> {
                                        LogExtensions.logInfo(executor, "Deleting database")
                                        // Notification 101 is cancelled before the wipe so no
                                        // stale scan progress stays on screen.
                                        NotificationManagerCompat.from(executor.context).cancel(101)

                                        val resetAction = Runnable { executor.getDatabase().clearAllTables() }
                                        // The tables are cleared on this thread; the scan time and
                                        // flag are reset only after the clear returns.
                                        resetAction.run()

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

                            // Set after every handled intent, including failed and unknown
                            // actions.
                            executor.isDone = true
                        }

                        // After a full scan with notifications on, the controller's builder is
                        // posted under id 1, but only when both the manager and the builder exist.
                        if ("full_scan" == actionParams.action && actionParams.showNotifications) {
                            val engine = scanner.scanner
                            if (engine != null) {
                                val notifier = engine.controller
                                val manager = notifier.notifier
                                val builder = notifier.builder
                                if (manager != null && builder != null) {
                                    manager.notify(1, builder.build())
                                }
                            }
                        }
                    }
                }

                val engine = scanner.scanner
                if (engine != null) {
                    val notifier = engine.controller
                    // The context, manager and builder are dropped before the scanner reference,
                    // so none of them stay reachable once the service stops.
                    notifier.context = null
                    notifier.notifier = null
                    notifier.builder = null
                }
                scanner.scanner = null

                val binding = ScannerStarter.connection
                if (binding != null) {
                    try {
                        // Only a connection this code bound itself is unbound; the flag is cleared
                        // either way, and the shared connection is dropped afterwards even when
                        // unbinding fails.
                        if (binding.autoStarted) {
                            binding.context.applicationContext.unbindService(binding)
                        }
                        binding.autoStarted = false
                    } catch (th: Throwable) {
                        ErrorReporter.report("safeRun", th.message, th)
                    }
                }
                ScannerStarter.connection = null

                // Stopping comes last, after every queued intent has been handled and every
                // reference released.
                scanner.stopSelf()
            }
            2 -> {
                val fragment = target as Fragment

                try {
                    // Same guarded redraw as elsewhere: a detached fragment is skipped, and a
                    // fragment without a view is reported rather than thrown.
                    if (!fragment.isDetached) {
                        fragment.requireView().postInvalidate()
                    }
                } catch (th: Throwable) {
                    ErrorReporter.report("safeRun", th.message, th)
                }
            }
            3 -> {
                // The fragment library's own pass over a listener list (a class private to the
                // fragment library); the app never queues this kind.
            }
            else -> {
                BiddingBaseManager.c(target as BiddingBaseManager)
            }
        }
    }
}
