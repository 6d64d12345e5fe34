/*
 * Opens the sleep timer flow from a menu. If a sticky SleepTimerParams event is on the default
 * EventBus, only a cancel confirmation appears, and its positive click goes to StatsMapper.
 * Otherwise, when exact alarms may be scheduled, a SleepTimerView dialog opens at the stored
 * initial time and passes its OK click to DelegatingLambda with this option and the view. When
 * they may not, the system screen for granting that permission is opened instead.
 */
package app.action

import android.app.AlarmManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import app.actions.ResourceUtils
import app.album.details.DelegatingLambda
import app.dispatch.SleepTimerParams
import app.helpers.LogTagged
import app.helpers.applyDialogButtonColors
import app.media3.MediaActions
import app.menu2.SelectionSource
import app.player3.ContextProvider
import query.StatsMapper
import app.events.EventSubscriber
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.SleepTimerView
import org.greenrobot.eventbus.EventBus
import preferences.IntPreference

/** Action for sleep timer. */
class SleepTimerOption(
    private val host: ContextProvider
) :
    MediaAction,
    SelectionSource,
    LogTagged,
    EventSubscriber {

  /**
   * Stored under sleepTimer_initialTime with a default of 30, and used to seed the timer view each
   * time the dialog opens.
   */
  var initialTime by IntPreference("sleepTimer_initialTime", 30)

  override fun execute() {
    val context2 = host.hostContext
    val params = EventBus.getDefault().getStickyEvent(SleepTimerParams::class.java)

    if (params != null) {
      MaterialDialog(context2).apply {
        message(R.string.sleep_timer_cancel_confirmation)
        positiveButton(R.string.sleep_timer_cancel_positive, click = { StatsMapper(14).invoke(it) })
        negativeButton(R.string.sleep_timer_cancel_negative)

        applyDialogButtonColors()

        show()
      }
    } else {
      // Before API 31 there is no exact-alarm permission to query, so this stays true and the
      // timer dialog always opens.
      var canDispatchExactAlarms = true

      if (ResourceUtils.isAtLeastSdk(Build.VERSION_CODES.S)) {
        val context = host.hostContext
        val alarmManager: AlarmManager

        if (ResourceUtils.isAtLeastSdk(Build.VERSION_CODES.M)) {
          alarmManager = context.getSystemService(AlarmManager::class.java)
        } else {
          val serviceName = MediaActions.systemServiceName(AlarmManager::class.java)
          alarmManager = context.getSystemService(serviceName) as AlarmManager
        }

        canDispatchExactAlarms = alarmManager.canScheduleExactAlarms()
      }

      if (canDispatchExactAlarms) {
        val timeSelectView = LayoutInflater.from(context2)
          .inflate(R.layout.dialog_sleep_timer, null) as SleepTimerView

        timeSelectView.setInitialTime(initialTime)

        MaterialDialog(context2).apply {
          title(R.string.pref_category_sleep_title)
          customView(view = timeSelectView)
          positiveButton(R.string.ok, click = { DelegatingLambda(8, this@SleepTimerOption, timeSelectView).invoke(it) })
          negativeButton(R.string.cancel)

          applyDialogButtonColors()

          show()
        }
      } else {
        // The ACTION_REQUEST_SCHEDULE_EXACT_ALARM screen exists only from API 31. The package URI
        // points it at this app's own entry.
        if (ResourceUtils.isAtLeastSdk(Build.VERSION_CODES.S)) {
          val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + host.hostContext.packageName))

          host.hostContext.startActivity(intent)
        }
      }
    }
  }

  override fun getSelectedIndex() = R.string.pref_category_sleep_title
}
