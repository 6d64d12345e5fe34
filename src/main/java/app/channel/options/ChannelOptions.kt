/*
 * Extension setters for the playback notification channel: a user-facing description, no launcher
 * badge and no notification light. Each needs API 26, where NotificationChannel exists.
 */
package app.channel.options

import android.app.NotificationChannel
import android.os.Build
import androidx.annotation.RequiresApi
import core.AppContext
import prirelor.gmmp.R

@RequiresApi(Build.VERSION_CODES.O)
fun NotificationChannel.setPlaybackDescription() {
    description = AppContext.getString(R.string.notification_playback_channel_description)
}

@RequiresApi(Build.VERSION_CODES.O)
fun NotificationChannel.disableBadge() {
    setShowBadge(false)
}

@RequiresApi(Build.VERSION_CODES.O)
fun NotificationChannel.disableLights() {
    enableLights(false)
}
