package app.notification

import androidx.core.app.NotificationCompat
import app.media.Playable

/**
 * Models the UI state of a notification.
 */
data class NotifUpdate(
  val builder: NotificationCompat.Builder,
  val track: Playable? = null,
  val playState: Int? = null,
  val shuffleMode: Int? = null,
  val repeatMode: Int? = null,
  val updateButtons: Boolean = false,
)
