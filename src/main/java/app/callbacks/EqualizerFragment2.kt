package app.callbacks

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Lifecycle
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import autodispose2.autoDispose
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.menu2.MenuHost
import app.storage.MediaPaths
import app.storage.StorageLocation
import app.ui.base.HostedPresenter
import app.ui.base.PresenterViewModel
import app.ui.menu.HelpMenuProvider
import app.logging.logDebug
import audio.effects.EqualizerEffect
import dsp.EqualizerBase as EqualizerBand
import org.greenrobot.eventbus.Subscribe
import prirelor.gmmp.R
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.IOException
import android.text.InputType
import app.actions.ResourceUtils
import app.equalizer.presets.PresetFileIo
import app.equalizer.presets.PresetSaver
import app.event.DialogRequest
import app.ui.updates.EqualizerBandChange
import app.ui.updates.EqualizerGainClick
import org.greenrobot.eventbus.EventBus

/**
 * Presenter for the equalizer screen. Presets are loaded only after both an EqualizerBand event
 * has arrived and `ready` is true, whichever of the two happens last.
 */
class EqualizerFragment2(context: Context) : HostedPresenter<EqualizerView>(context) {

    val eqState = EqualizerState()

    override val layoutResId: Int
        get() = R.layout.fragment_equalizer_tabs

    override fun onCreate(owner: LifecycleOwner) {
        view?.onReset()
    }

    override fun pauseObservers() {
        super.pauseObservers()
        // Setting ready before loading lets an equalizer that arrived earlier through onEvent be
        // shown now. Later events then reload on their own.
        eqState.ready = true
        loadPresets()
    }

    override fun onViewSet() {
        val view = view ?: return
        registerItem(MenuHost::class, EqualizerMenuHandler(context, view, eqState, ::loadPresets))
        registerItem(MenuHost::class, HelpMenuProvider(context,
                "https://help.example/p/help-equalizer.html", false))
    }

    override fun onStart(owner: LifecycleOwner) {
        // The view is enabled while the equalizer setting is on, as it changes.
        eqState.playerSettings.asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(AndroidLifecycleScopeProvider.from(owner.lifecycle, Lifecycle.Event.ON_STOP))
                .subscribe { enabled -> view?.setEnabledState(enabled) }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // Once stopped, new events only store the equalizer and leave the view untouched.
        eqState.ready = false
    }

    fun loadPresets() {
        val equalizer = eqState.equalizer ?: return
        val view = view ?: return

        // Center frequency of each band
        val bandLabels = (0 until equalizer.bandCount).map { band ->
            equalizer.getCenterFreq(band).toInt()
        }

        // Set visualization
        // The Android equalizer gives its gain range in millibels; the bands show decibels.
        val range = equalizer.bandLevelRange
        val rangeDb = if (equalizer is EqualizerEffect) ShortArray(range.size) { (range[it] / 100).toShort() } else range
        view.setVisualization(ArrayList(bandLabels), rangeDb)

        // Set band gain values
        bindBands()

        // Find preset
        val currentPreset: String? = eqState.preset.value
        val presetsDir = if (equalizer is EqualizerEffect) {
            File(MediaPaths.pathFor(StorageLocation.ANDROID_EQ_PRESET))
        } else {
            // Non-Android presets are grouped by band count, so a 5-band equalizer looks in a
            // folder ending in "5bands/".
            File(MediaPaths.pathFor(StorageLocation.EQ_PRESET) + equalizer.bandCount + "bands/")
        }

        // listFiles returns null when the folder is missing or unreadable, which gives an empty
        // list.
        val presets = presetsDir.listFiles()?.map {
            it.nameWithoutExtension
        } ?: emptyList()
        // A null or unknown preset name falls back to index 0, even when the list is empty.
        val presetIndex = presets.indexOf(currentPreset).takeIf { it >= 0 } ?: 0

        view.setBandPresets(presetIndex, presets)
    }

    fun bindBands() {
        val equalizer = eqState.equalizer ?: return
        val view = view ?: return
        for (band in 0 until equalizer.bandCount) {
            view.setBandGain(band, equalizer.getBandLevel(band))
        }
        view.setPreampGain2(equalizer.getPreamp())
    }

    /**
     * Sticky delivery hands over the latest band state on subscribe. Main thread is required
     * because the handler updates the view.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(e: EqualizerBand) {
        logDebug(e.toString())
        eqState.equalizer = e
        if (eqState.ready) {
            loadPresets()
        }
    }

    /** A band's (or, as band -1, the preamp's) gain was moved on the view. */
    fun setBandGain(change: EqualizerBandChange) {
        val equalizer = eqState.equalizer ?: return
        if (change.bandNo == -1) {
            equalizer.setPreamp(change.gain)
        } else {
            equalizer.setBand(change.bandNo, change.gain)
        }
    }

    /**
     * Applies the named preset file to the equalizer and makes it the active preset; the bands are
     * then shown again. A preset that cannot be read changes nothing.
     */
    fun loadPreset(name: String) {
        val equalizer = eqState.equalizer ?: return
        val file = File(PresetSaver(equalizer).presetDirectory, "$name.eq")
        val preset = PresetFileIo()
        try {
            preset.read(file)
        } catch (e: IOException) {
            logDebug("Cannot read preset $name: $e")
            return
        }
        equalizer.setPreamp(preset.preamp)
        preset.bands.forEachIndexed { band, level ->
            if (band < equalizer.bandCount) equalizer.setBand(band, level)
        }
        eqState.preset.value = name
        AndroidSchedulers.mainThread().scheduleDirect { bindBands() }
    }

    /** A band's gain value was tapped: asks for the gain as a number (band -1 is the preamp). */
    fun onGainClicked(click: EqualizerGainClick) {
        EventBus.getDefault().post(DialogRequest(
                ResourceUtils.getString(R.string.equalizer),
                null,
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED,
                null,
                click.gain.toString(),
                { dialog, input -> GainInputHandler(this, click).invoke(dialog, input) }))
    }

    class Factory : PresenterViewModel<EqualizerFragment2>()

}
