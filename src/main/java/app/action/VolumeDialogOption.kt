/*
 * Builds a volume dialog around a VolumeController created for the host context. The controller is
 * initialised before its cached level is read. Both the seek bar listener and the Cancel click
 * then write levels back through that same controller.
 */
package app.action

import android.view.LayoutInflater
import android.widget.SeekBar
import app.helpers.applyDialogButtonColors
import app.library4.VolumeController
import app.menu2.SelectionSource
import app.player3.ContextProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import prirelor.gmmp.R
import kotlin.math.ceil

class VolumeDialogOption(private val host: ContextProvider
) : MediaAction,
    SelectionSource {

  override fun execute() {
    val context = host.hostContext
    val controller = VolumeController(context, false)
    controller.initVolume()
    // The level when the dialog opened, restored on Cancel.
    val initialVolume = controller.cachedVolume

    val seekBar = LayoutInflater.from(context).inflate(R.layout.dialog_volume, null) as SeekBar
    // A max of 1000 gives the level three decimal places. A cached level of 0.4231 becomes
    // ceil(423.1) = 424, and dragging to 424 sets 0.424.
    seekBar.max = 1000
    seekBar.progress = ceil(initialVolume * 1000.0f).toInt()
    // Seek bar moves change the volume as they happen.
    seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
        // The fromUser check keeps programmatic progress changes from altering the volume.
        if (fromUser) controller.setVolumeLevel(progress / 1000.0f)
      }

      override fun onStartTrackingTouch(bar: SeekBar) {}

      override fun onStopTrackingTouch(bar: SeekBar) {}
    })
    val dialog = MaterialDialog(context)
    dialog.title(R.string.pref_device_volume)
    dialog.customView(view = seekBar)
    // OK keeps the volume set; Cancel puts back the one the dialog opened with.
    dialog.positiveButton(R.string.ok)
    dialog.negativeButton(R.string.cancel, click = { controller.setVolumeLevel(initialVolume) })
    dialog.applyDialogButtonColors()
    dialog.show()
  }

  override fun getSelectedIndex() = R.string.pref_device_volume
}
