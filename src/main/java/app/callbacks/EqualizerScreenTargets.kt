package app.callbacks

import android.text.InputType
import app.equalizer.presets.PresetFileIo
import app.equalizer.presets.PresetSaver
import app.event.DialogRequest
import app.logging.logDebug
import app.ui.base.BasePresenter
import app.ui.updates.EqualizerBandChange
import app.ui.updates.EqualizerGainClick
import com.afollestad.materialdialogs.MaterialDialog
import org.greenrobot.eventbus.EventBus
import prirelor.gmmp.R
import java.io.File

/*
 * The equalizer screen's presenter members that its view and callbacks call.
 */

/** Registers a behaviour of the presenter under its key type [K]. */
inline fun <reified K : app.list.ListItem> BasePresenter<*>.registerItem(item: app.list.ListItem) =
    registerItem(K::class, item)

/** Applies a gain moved on the screen to the equalizer: a band's, or for band -1 the preamp's. */
fun EqualizerFragment2.setBandGain(change: EqualizerBandChange) {
    val equalizer = eqState.equalizer ?: return
    if (change.bandNo == -1) {
        equalizer.setPreamp(change.gain)
    } else {
        equalizer.setBand(change.bandNo, change.gain)
    }
}

/** Applies the preset of that name from the equalizer's preset folder, keeps it as the active one and shows it. */
fun EqualizerFragment2.loadPreset(name: String) {
    val equalizer = eqState.equalizer ?: return
    val preset = PresetFileIo()
    try {
        preset.read(File(PresetSaver(equalizer).presetDirectory, "$name.eq"))
    } catch (e: Exception) {
        logDebug(this, "Cannot read preset $name: $e")
        return
    }
    equalizer.setPreamp(preset.preamp)
    for (band in 0 until minOf(equalizer.bandCount, preset.bands.size)) {
        equalizer.setBand(band, preset.bands[band])
    }
    eqState.preset.value = name
    bindBands()
}

/** Asks for a typed gain for the clicked band (or the preamp), prefilled with its gain now. */
@Suppress("UNCHECKED_CAST")
fun EqualizerFragment2.onGainClicked(click: EqualizerGainClick) {
    val title = context.getString(R.string.eq_gain)
    EventBus.getDefault().post(DialogRequest(title, null,
        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED,
        title, click.gain.toString(),
        GainInputHandler(this, click) as (MaterialDialog, CharSequence) -> Unit))
}
