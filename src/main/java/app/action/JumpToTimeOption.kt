/*
 * Opens a dialog for seeking within the current track. It needs the MusicService posted as a
 * sticky EventBus event. The dialog's TimeSelectView is seeded with the present playback position
 * and the current track's duration, and the OK click is handed to SettingsCallback together with
 * that view.
 */
package app.action

import android.view.LayoutInflater
import app.callbacks.SettingsCallback
import app.event.CurrentTrackEvent
import app.helpers.LogTagged
import app.helpers.applyDialogButtonColors
import app.menu2.SelectionSource
import app.player3.ContextProvider
import app.events.EventSubscriber
import app.util.AppUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import prirelor.gmmp.R
import prirelor.gmmp.playback.service.MusicService
import prirelor.gmmp.ui.shared.view.TimeSelectView
import org.greenrobot.eventbus.EventBus

class JumpToTimeOption(
    private val host: ContextProvider
) :
    MediaAction,
    SelectionSource,
    LogTagged,
    EventSubscriber {

  override fun execute() {
    val context = host.hostContext
    val service = EventBus.getDefault().getStickyEvent(MusicService::class.java)

    if (service != null) {
      val timeSelectView = LayoutInflater.from(context).inflate(R.layout.dialog_time_select, null) as TimeSelectView
      val currentPositionMs = service.getCurrentPosition()
      // Dividing by 1000 turns milliseconds into seconds; with an integral position, 125400 gives
      // 125.
      val currentPositionS = currentPositionMs / 1000
      val currentTrackEvent = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)
      // Falls back to 0 when no CurrentTrackEvent is posted or the event has no track, so the view
      // still gets an upper bound.
      val duration = currentTrackEvent?.currentTrack?.duration
          ?: 0
      timeSelectView.setTimeRange(currentPositionS, duration)
      MaterialDialog(context).apply {
        title(R.string.menu_jump_to_time)
        customView(view = timeSelectView)
        positiveButton(R.string.ok, click = { SettingsCallback(timeSelectView, 8).invoke(it) })
        negativeButton(R.string.cancel)
        applyDialogButtonColors()
        show()
      }
    } else {
      // Without the service no dialog is shown; only an error is logged.
      AppUtils.logError(
          this,
          "Cannot create jump to time dialog because the MusicService is null")
    }
  }

  override fun getSelectedIndex(): Int = R.string.menu_jump_to_time
}
