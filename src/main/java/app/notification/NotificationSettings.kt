package app.notification

import androidx.core.app.NotificationCompat
import app.callbacks.PlayerDefaultsSupplier
import app.callbacks2.PlayerSettingsSupplier
import app.callbacks2.SettingsSupplier
import app.callbacks2.UiSettingsSupplier
import app.folderbrowser.DefaultPrefsThird
import app.player.PreferenceSupplier
import app.widget.SettingSupplier
import app.widget.Widget4x1Settings
import app.widget.Widget4x2Settings
import app.widget.Widget4x4Settings
import app.widget.WidgetResize4x1Settings
import preferences.BooleanPreference
import androidx.core.app.NotificationManagerCompat

/** State and settings of the playback notification. */
class NotificationSettings {

  /**
   * Null until a builder is assigned; every field here starts empty, null or false.
   */
  var notificationBuilder: NotificationCompat.Builder? = null

  var notificationExtra: NotificationManagerCompat? = null

  var isShowing = false

  var isForeground = false

  var needsUpdate = false

  /**
   * Each supplier is wrapped in lazy, so it is created only when its value is first read.
   */
  val actions = lazy(DefaultPrefsThird(9))

  val icon = lazy(SettingSupplier(8))

  val track = lazy(PreferenceSupplier(9))

  val pending = lazy(Widget4x1Settings(8))

  val builder = lazy(Widget4x2Settings(3))

  val isPlaying = lazy(Widget4x4Settings(3))

  val isPaused = lazy(WidgetResize4x1Settings(3))

  val isStopped = lazy(PlayerDefaultsSupplier(8))

  val preferenceSupplier = lazy(app.ui.preferences.PreferenceSupplier(9))

  val showProgress = lazy(SettingsSupplier(7))

  val showQueue = lazy(UiSettingsSupplier(5))

  /**
   * Starts as an empty list rather than null, so readers can iterate it without a null check.
   */
  var queue: List<Int> = emptyList()

  val metadata = lazy(PlayerSettingsSupplier(7))

  /** Whether the notification should be shown while paused. Default: `true` */
  val showWhenPaused by BooleanPreference("notificationSettings_showWhenPaused", true)
}
