/*
 * Shows a list dialog whose items come from the folder_item_share string array and forwards each
 * selection, with the dialog, index and text, to DialogSelectAction. The nested mapper works as an
 * RxJava Function that turns a track into an ACTION_SEND intent carrying either a text message or
 * the audio file itself.
 */
package app.action

import android.content.Context
import android.content.Intent
import app.helpers.LogTagged
import app.helpers.MediaQueries
import app.helpers.applyDialogButtonColors
import app.media.Track2
import app.menu2.SelectionSource
import app.player3.ContextProvider
import app.events.EventSubscriber
import app.util5.AppUtils as FileUriUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import prirelor.gmmp.R
import java.io.File
import io.reactivex.rxjava3.functions.Function

class ShareOption(private val host: ContextProvider
) : MediaAction,
    SelectionSource,
    LogTagged,
    EventSubscriber {

  override fun execute() {
    val context = host.hostContext

    MaterialDialog(context).apply {
      title(R.string.menu_share)
      listItems(R.array.folder_item_share, selection = { dialog, index, text -> DialogSelectAction(context).invoke(dialog, index, text) })
      applyDialogButtonColors()
      show()
    }
  }

  override fun getSelectedIndex(): Int = R.string.menu_share

  /** Maps a track to a share intent; mode 0 shares a text message, any other mode the audio file. */
  class ShareIntentMapper<T, R>(
      private val shareMode: Int,
      private val context: Context
  ) : Function<Any, Intent> {

    override fun apply(item: Any): Intent {
      // The cast throws ClassCastException for any item that is not a Track2.
      val track = item as Track2
      val shareIntent = Intent(Intent.ACTION_SEND)
      val mimeType: String

      if (shareMode == 0) {
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            "#NowPlaying '${track.artist} - ${track.name}' on Acme Tunes")
        mimeType = "text/plain"
      } else {
        val file = File(track.filePath)
        // The stream extra carries the URI that FileUriUtils builds for the track's file path, not
        // the path string itself.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileUriUtils.getFileUri(context, file))
        mimeType = "audio/*"
      }

      // The MIME type is set after the branch has picked it, so both modes produce a typed intent.
      shareIntent.type = mimeType

      return shareIntent
    }
  }
}
