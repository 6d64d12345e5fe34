/*
 * Builds the equalizer options menu and handles its items, reading and writing the boolean
 * settings held in EqualizerState. Saving and deleting a preset are confirmed through posted
 * AlertDialogEvents whose callbacks are savePreset, newPresetDialog and deletePreset. Naming a new
 * preset runs from a DialogRequest through saveNewPreset to NewPresetInputHandler. After a delete
 * or a new save succeeds, onPresetApplied is called.
 */
package app.callbacks

import android.content.Context
import android.content.Intent
import android.media.audiofx.AudioEffect
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.widget.SwitchCompat
import app.actions.ResourceUtils
import app.equalizer.presets.PresetSaver
import app.event.AlertDialogEvent
import app.event.DialogRequest
import app.event.MessageEvent
import app.events.EventSubscriber
import app.menu2.MenuHost
import app.platform.getString
import com.afollestad.materialdialogs.MaterialDialog
import prirelor.gmmp.R
import org.greenrobot.eventbus.EventBus

class EqualizerMenuHandler(val context: Context, val view: EqualizerView,
                           val viewModel: EqualizerState,
                           val onPresetApplied: () -> Unit)
  : MenuHost, EventSubscriber {
  /**
   * Shared by onCreateMenu, which hides the send item when no activity resolves this intent, and
   * by the send action itself.
   */
  val audioEffectIntent = Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)

  override fun isSearchEnabled() = true
  override fun destroy() {
  }

  override fun onCreateMenu(menu: Menu, inflater: MenuInflater): Boolean {
    inflater.inflate(R.menu.equalizer, menu)
    // The switch receives its state before the listener is attached, so setting it here does not
    // fire ToggleListener. The menu item's own check mirrors the same setting.
    menu.findItem(R.id.equalizerToggle)?.let { item ->
      val checked = viewModel.playerSettings.value.value
      (item.actionView as? SwitchCompat)?.apply {
        isChecked = checked
        setOnCheckedChangeListener(ToggleListener(this@EqualizerMenuHandler))
      }

      item.isChecked = checked
    }
    if (context.packageManager.resolveActivity(audioEffectIntent, 0) == null) {
      menu.findItem(R.id.menuSendAudio)?.isVisible = false
    }
    menu.findItem(R.id.nowPlayingPreamp)?.isChecked = viewModel.nowPlayingSettings.value.value
    return true
  }

  override fun onItemSelected(item: MenuItem, id: Int): Boolean = when (id) {
    R.id.menuSendAudio -> {
      val packageManager = context.packageManager
      // Resolution is checked again at click time, and nothing is launched when no activity
      // handles the intent.
      if (packageManager.resolveActivity(audioEffectIntent, 0) != null) {
        view.handleIntent(audioEffectIntent)
      }
      true
    }
    R.id.nowPlayingPreamp -> {
      item.isChecked = !item.isChecked
      viewModel.nowPlayingSettings.value.value = item.isChecked
      true
    }
    R.id.menuPresetSave -> with(viewModel) {
      // The dialog shows the current preset name. The overwrite label is paired with savePreset
      // and the create label with newPresetDialog.
      EventBus.getDefault().post(AlertDialogEvent(ResourceUtils.getString(R.string.overwrite_preset),
          preset.value,
          ResourceUtils.getString(R.string.overwrite),
          this@EqualizerMenuHandler::savePreset,
          ResourceUtils.getString(R.string.create),
          this@EqualizerMenuHandler::newPresetDialog))
      true
    }
    R.id.menuPresetDelete -> {
      // Only the delete path gets a callback; the cancel label has none.
      EventBus.getDefault().post(AlertDialogEvent(ResourceUtils.getString(R.string.delete_preset),
          viewModel.preset.value,
          ResourceUtils.getString(R.string.really_delete_preset),
          this@EqualizerMenuHandler::deletePreset,
          ResourceUtils.getString(R.string.cancel)))
      true
    }
    R.id.equalizerToggle -> {
      // The stored setting and the item check are each flipped from their own current value.
      viewModel.playerSettings.value.value = !viewModel.playerSettings.value.value
      item.isChecked = !item.isChecked
      true
    }
    else -> false
  }

  private fun saveNewPreset(dialog: MaterialDialog, input: CharSequence) {
    with(NewPresetInputHandler(this)) {
      invoke(dialog, input)
    }
  }

  private fun savePreset(context: Context) {
    // Does nothing when no equalizer is available. Otherwise it saves under the current preset
    // name and posts a message whose format string is filled with the action's name.
    with(viewModel) {
      equalizer?.let { equalizer ->
        val presetSaver = PresetSaver(equalizer)
        if (presetSaver.savePreset(preset.value)) {
          EventBus.getDefault().post(MessageEvent(getString(R.string.action_success).format(getString(R.string.save_preset))))
        } else {
          EventBus.getDefault().post(MessageEvent(getString(R.string.action_failed).format(getString(R.string.save_preset))))
        }
      }
    }
  }

  private fun newPresetDialog(context: Context) {
    EventBus.getDefault().post(DialogRequest(
        ResourceUtils.getString(R.string.create),
        ResourceUtils.getString(R.string.presets_new_load),
        inputType = 1,
        hint = null,
        prefill = null,
        callback = this@EqualizerMenuHandler::saveNewPreset))
  }

  private fun deletePreset(context: Context) {
    with(viewModel) {
      // Only a successful delete resets the equalizer and calls onPresetApplied; a failure just
      // posts the message.
      equalizer?.let { equalizer ->
        val presetSaver = PresetSaver(equalizer)
        if (presetSaver.delete(context, preset.value)) {
          EventBus.getDefault().post(MessageEvent(getString(R.string.action_success).format(getString(R.string.delete_preset))))
          equalizer.reset()
          onPresetApplied()
        } else {
          EventBus.getDefault().post(MessageEvent(getString(R.string.action_failed).format(getString(R.string.delete_preset))))
        }
      }
    }
  }
}
