package app.action

import android.view.LayoutInflater
import android.widget.SeekBar
import app.helpers.applyDialogButtonColors
import app.helpers.subscribeObserver
import app.library4.VolumeController
import app.media.wrapSeekBar
import app.menu2.SelectionSource
import app.player.volume.CallbackAction
import app.player3.ContextProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.customview.customView
import prirelor.gmmp.R
import kotlin.jvm.internal.Ref
import kotlin.math.ceil

class VolumeDialogOption(private val host: ContextProvider
) : MediaAction,
    SelectionSource {

  override fun execute() {
    val context = host.context2
    val controller = VolumeController(context, volumeHud = false)
    controller.initVolume()

    // Holds the seek bar subscription for the dismiss callback
    val callback = Ref.ObjectRef<Any?>()

    val seekBar = LayoutInflater.from(context).inflate(R.layout.dialog_volume, null) as SeekBar
    // The normalized volume (0..1) is mapped onto 1000 steps and rounded up. For example, 0.4231
    // gives ceil(423.1) = 424.
    seekBar.max = 1000
    seekBar.progress = ceil(controller.normalizedVolume
        * 1000.0f).toInt()
    // The subscription is stored in the ref before the dialog is built, so the dismiss callback
    // can reach it.
    callback.element = seekBar.wrapSeekBar().subscribeObserver(controller::instantChange)
    val dialog = MaterialDialog(context)
    dialog.title(R.string.pref_device_volume)
    dialog.customView(view = seekBar)
    dialog.positiveButton(R.string.ok)
    // Seek bar moves go to instantChange as they happen. Cancel calls setVolume, while OK only
    // closes the dialog.
    dialog.negativeButton(R.string.cancel, click = { controller.setVolume() })
    dialog.onDismiss(CallbackAction(callback, 11))
    dialog.applyDialogButtonColors()
    dialog.show()
  }

  override fun getSelectedIndex() = R.string.pref_device_volume
}
