package notifications

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationManagerCompat

/** Keeps the last built playback notification and posts it through [helper]. */
class NotificationController(context: Context) {
    @JvmField var notification: Notification? = null
    @JvmField val helper = NotificationHelper(context)
}

/** Whether notifications are shown and kept visible, and the manager that posts them. */
class NotificationHelper(context: Context) {
    @JvmField var enabled: Boolean = true
    @JvmField var keepVisible: Boolean = false
    @JvmField val notificationManager: NotificationManagerCompat? = NotificationManagerCompat.from(context)
}
