/*
 * Holds the playback notification's mutable state, namely its builder, its manager and flags for
 * channel creation, playback start and rebuilds. Alongside it sits a set of preferences that are
 * resolved only when first read. Each lazy field wraps a supplier object that is created with the
 * class but invoked through pref only on first access to its value.
 */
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
import optional.Preference2
import androidx.core.app.NotificationManagerCompat

/** State and settings of the playback notification. */
class NotificationSettings {

  var builder: NotificationCompat.Builder? = null

  var notificationManager: NotificationManagerCompat? = null

  var channelCreated = false

  var playbackStarted = false

  var needsRebuild = false

  /**
   * Each pref call casts the supplier's result to Preference2 when the value is first read.
   * Because T is erased, a wrong value type shows up only later, where a value is used. Kotlin's
   * default lazy is synchronized, so each supplier runs at most once.
   */
  val lazyActions = pref<Int>(DefaultPrefsThird(9))

  val lazyIcons = pref<Int>(SettingSupplier(8))

  val lazyContent = pref<Int>(PreferenceSupplier(9))

  val lazyPending = pref<Int>(Widget4x1Settings(8))

  val lazyChannel = pref<Int>(Widget4x2Settings(3))

  val lazyStyle = pref<Boolean>(Widget4x4Settings(3))

  val lazyToken = pref<Boolean>(WidgetResize4x1Settings(3))

  val lazyReceiver = pref<Boolean>(PlayerDefaultsSupplier(8))

  val lazyTimer = pref<Boolean>(app.ui.preferences.PreferenceSupplier(9))

  val lazyProgress = pref<Boolean>(SettingsSupplier(7))

  val lazyQueue = pref<Boolean>(UiSettingsSupplier(5))

  var queue: List<Int> = emptyList()

  val lazyMetadata = pref<Boolean>(PlayerSettingsSupplier(7))

  /** Whether the notification should be shown while paused. Default: `true` */
  val showWhenPaused by BooleanPreference("notificationSettings_showWhenPaused", true)

  /** The setting a supplier gives, made on first use. */
  @Suppress("UNCHECKED_CAST")
  private fun <T> pref(supplier: () -> Any?): Lazy<Preference2<T>> = lazy { supplier() as Preference2<T> }
}
