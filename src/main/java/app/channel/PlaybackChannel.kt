package app.channel

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi
import core.AppContext
import prirelor.gmmp.R

/** The id of the playback notification's channel. */
const val PLAYBACK_CHANNEL_ID = "gmmpMusicChannel"

/** Nothing to prepare: the channel classes are part of the platform from API 26. */
fun initChannelApi() {
}

/** The playback channel, low importance (no sound, no heads-up). */
@RequiresApi(Build.VERSION_CODES.O)
fun createPlaybackChannel(): NotificationChannel =
    NotificationChannel(PLAYBACK_CHANNEL_ID, AppContext.getString(R.string.notification_playback_channel_name), NotificationManager.IMPORTANCE_LOW)

@RequiresApi(Build.VERSION_CODES.O)
fun NotificationChannel.disableSound() {
    setSound(null, null)
}
