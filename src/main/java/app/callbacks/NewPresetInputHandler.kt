/*
 * Completes the new-preset dialog: the typed name is saved through PresetSaver and made the
 * current preset, and then the menu handler's onPresetApplied runs. With no equalizer, nothing
 * happens.
 */
package app.callbacks

import app.equalizer.presets.PresetSaver
import com.afollestad.materialdialogs.MaterialDialog

class NewPresetInputHandler(private val receiver: EqualizerMenuHandler)
  : Function2<MaterialDialog, CharSequence, Unit> {
  override fun invoke(dialog: MaterialDialog, input: CharSequence) {
    with(receiver.viewModel) {
      equalizer?.let { equalizer ->
        PresetSaver(equalizer).savePreset(input.toString())
        preset.value = input.toString()
        receiver.onPresetApplied()
      }
    }
  }
}
