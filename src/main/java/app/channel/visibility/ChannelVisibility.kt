/*
 * Channel settings for how playback notifications reach the user: vibration off, and full content
 * visible on the lock screen. Both need API 26.
 */
package app.channel.visibility

import android.app.Notification
import android.app.NotificationChannel
import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.O)
fun NotificationChannel.disableVibration() {
    enableVibration(false)
}

/** The playback controls show on the lock screen. */
@RequiresApi(Build.VERSION_CODES.O)
fun NotificationChannel.setLockscreenPublic() {
    lockscreenVisibility = Notification.VISIBILITY_PUBLIC
}
