/*
 * Asks for confirmation before deleting the file of the track now playing. The track comes from
 * the sticky CurrentTrackEvent on the default EventBus. If the file passes the context's
 * isFileSafe check, a dialog opens whose yes and no clicks go to MultiCaseCallback and
 * DelegatingLambda, each built with that track and the context.
 */
package app.action

import app.actions.MultiCaseCallback
import app.actions.isFileSafe
import app.album.details.DelegatingLambda
import app.event.CurrentTrackEvent
import app.helpers.LogTagged
import app.helpers.applyDialogButtonColors
import app.menu2.SelectionSource
import app.player3.ContextProvider
import app.events.EventSubscriber
import app.util.AppUtils
import com.afollestad.materialdialogs.MaterialDialog
import prirelor.gmmp.R
import org.greenrobot.eventbus.EventBus
import java.io.File

class DeleteFileOption(
    private val host: ContextProvider
) :
    MediaAction,
    SelectionSource,
    LogTagged,
    EventSubscriber {

  override fun execute() {
    val context = host.hostContext
    val currentTrackEvent = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)
    // A missing sticky event and an event without a track both leave this null.
    val currentTrack = currentTrackEvent?.currentTrack

    // On null, nothing is shown and only an error is logged.
    if (currentTrack != null) {
      val currentFile = File(currentTrack.filePath)

      // If the check fails, no dialog appears and nothing is logged.
      if (context.isFileSafe(currentFile)) {
        MaterialDialog(context).apply {
          title(R.string.menu_delete_file)
          message(R.string.file_delete_confirmation)
          positiveButton(R.string.yes, click = { MultiCaseCallback(6, context, currentTrack).invoke(it) })
          negativeButton(R.string.no, click = { DelegatingLambda(7, currentTrack, context).invoke(it) })
          applyDialogButtonColors()
          show()
        }
      }
    } else {
      AppUtils.logError(
          this,
          "Cannot create delete playing file or folder because it is null")
    }
  }

  override fun getSelectedIndex(): Int = R.string.menu_delete_file
}
