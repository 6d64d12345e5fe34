/*
 * Android service that collects scan requests and runs them through one ScannerEngine. On its
 * first call, handleIntent builds the engine, links the engine's controller to the app context and
 * notification manager, registers the scanner notification channel on API 26 and up, and schedules
 * one DispatchRunnable on RxJava's single scheduler. onDestroy only asks an unfinished scan to
 * cancel.
 */
package prirelor.gmmp.scanner

import androidx.core.app.NotificationManagerCompat
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.actions.ResourceUtils
import app.compat2.ColorSpaceHelper
import app.compat2.NotificationHelper
import app.helpers.LogTagged
import app.media3.MediaActions
import app.scanner.ScannerChannelUtil
import app.scanner.ScannerEngine
import app.scanner.ScannerNotifications
import app.tasks.DispatchRunnable
import app.util.AppUtils
import app.util.ServiceBinder
import channels.ChannelConfigA
import channels.ChannelConfigB
import channels.ChannelConfigC
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.ConcurrentLinkedQueue

public class ScannerService : Service(), LogTagged {
    public val binder: ServiceBinder<ScannerService> = ServiceBinder(this)

    /**
     * Null until the first handleIntent. This class never sets it back to null, so only that first
     * call builds an engine and schedules a dispatch.
     */
    public var scanner: ScannerEngine? = null

    /**
     * Uses a concurrent queue because handleIntent adds to it from the caller's thread while the
     * scan thread drains it.
     */
    public val pendingIntents: ConcurrentLinkedQueue<Intent> = ConcurrentLinkedQueue()

    public override val logTag: String
        get() {
            return super.logTag
        }

    public override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    /**
     * Cancellation is only flagged, and only for a scan that is not done; the engine stays
     * referenced.
     */
    public override fun onDestroy() {
        super.onDestroy()
        val _scanner = scanner
        _scanner?.let {
            if (!it.isDone) it.cancelRequested = true
        }
        AppUtils.logDebug(this, "Destroying scanner service")
    }

    public fun handleIntent(intent: Intent) {
        // Queued before the null check, so an intent that arrives while an engine exists just
        // joins the queue, and no second dispatch is scheduled.
        pendingIntents.add(intent)
        if (scanner == null) {
            scanner = ScannerEngine(applicationContext).also {
                // Both values are set before the channel block, which reads controller.context
                // back.
                it.controller.notifier = NotificationManagerCompat.from(applicationContext)
                it.controller.context = applicationContext
                // Notification channels only exist from Android O on
                if (ResourceUtils.isAtLeastSdk(26)) {
                    val mContext = it.controller.context
                    if (mContext != null) {
                        val notificationManager = if (ResourceUtils.isAtLeastSdk(23)) {
                            mContext.getSystemService(NotificationManager::class.java)
                        } else {
                            mContext.getSystemService(MediaActions.systemServiceName(NotificationManager::class.java)) as NotificationManager
                        }
                        if (notificationManager != null) {
                            ColorSpaceHelper.noOp()
                            // All settings are applied before createNotificationChannel, because
                            // the system ignores most changes an app makes to a channel after it
                            // is registered.
                            val notificationChannel = ScannerNotifications.createScannerChannel()
                            ChannelConfigA.configure(notificationChannel)
                            ChannelConfigB.configure(notificationChannel)
                            NotificationHelper.disableBadge(notificationChannel)
                            ChannelConfigC.configure(notificationChannel)
                            ScannerChannelUtil.disableVibration(notificationChannel)
                            ScannerChannelUtil.setPublicVisibility(notificationChannel)
                            notificationManager.createNotificationChannel(notificationChannel)
                        }
                    }
                }
            }
            // The queue is drained on one scan thread: the scans read files and write the database,
            // which the main thread must not do.
            Schedulers.single().scheduleDirect(DispatchRunnable(this, 1))
        }
    }
}
