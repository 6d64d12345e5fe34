/*
 * Shows the equalizer bands and preset list, driven by equalizer objects that arrive as sticky
 * main-thread events. onStart subscribes a controller built from the player settings, and onEvent
 * stores each delivered equalizer in eqState. The view is filled only while eqState.ready is true,
 * which pauseObservers sets and onStop clears. loadPresets pushes band labels, level range, gains
 * and presets, and the menu handler can call it again.
 */
package app.callbacks

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import app.rx.subscribeWith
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
import misc.AppCallbacks
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class EqualizerFragment2(context: Context) : HostedPresenter<EqualizerView>(context) {

    /**
     * Shared with EqualizerMenuHandler; holds the current equalizer, the ready flag and the
     * selected preset.
     */
    val eqState = EqualizerState()

    override val layoutResId: Int
        get() = R.layout.fragment_equalizer_tabs

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun pauseObservers() {
        super.pauseObservers()
        // The band list and preset spinner exist from here on (the fragment's view is made).
        view?.onReset()
        // While ready is true, each later equalizer event reloads the view at once.
        eqState.ready = true
        loadPresets()
    }

    override fun onViewSet() {
        val view = view ?: return
        // The handler gets loadPresets so it can run the full refresh after changing presets.
        registerItem<MenuHost>(EqualizerMenuHandler(context, view, eqState, ::loadPresets))
        registerItem<MenuHost>(HelpMenuProvider(context,
                "https://help.example/p/help-equalizer.html", false))
    }

    override fun onStart(owner: LifecycleOwner) {
        AppCallbacks.createController(owner, eqState.playerSettings.value)
                .subscribeWith(EqualizerCallback(this, 0))
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // Events keep updating eqState.equalizer after this but leave the view alone; the next
        // pauseObservers loads from the stored one.
        eqState.ready = false
    }

    fun loadPresets() {
        // With no equalizer delivered yet this does nothing, and the view is filled when an event
        // later arrives.
        val equalizer = eqState.equalizer ?: return
        val view = view ?: return

        // Center frequency of each band
        val bandLabels = (0 until equalizer.bandCount).map { band ->
            equalizer.getCenterFreq(band).toInt()
        }

        // Set visualization: the bars work in dB, the equalizer's range is in millibels
        view.setVisualization(ArrayList(bandLabels), equalizer.bandLevelRange.map { (it / 100).toShort() }.toShortArray())

        // Set band gain values
        bindBands()

        // Find preset
        val currentPreset = eqState.preset.value
        // Built-in effects share one preset folder; other equalizers use one folder per band
        // count, so 10 bands reads the EQ_PRESET path plus "10bands/".
        val presetsDir = if (equalizer is EqualizerEffect) {
            File(MediaPaths.pathFor(StorageLocation.ANDROID_EQ_PRESET))
        } else {
            File(MediaPaths.pathFor(StorageLocation.EQ_PRESET) + equalizer.bandCount + "bands/")
        }

        // listFiles gives null for a missing folder, which becomes an empty list.
        val presets = presetsDir.listFiles()?.map {
            it.nameWithoutExtension
        } ?: emptyList()
        // A preset that is unknown or unset selects index 0, even when the list is empty.
        val presetIndex = presets.indexOf(currentPreset).takeIf { it >= 0 } ?: 0

        view.setBandPresets(presetIndex, presets)
    }

    fun bindBands() {
        val equalizer = eqState.equalizer ?: return
        val view = view ?: return
        for (band in 0 until equalizer.bandCount) {
            view.setBandGain(band, equalizer.getBandLevel(band))
        }
        // Preamp is set after the bands; loadPresets calls this, and so can code that only needs
        // the gains refreshed.
        view.setPreampGain(equalizer.getPreamp())
    }

    /**
     * Being sticky, the last posted equalizer is delivered as soon as this presenter registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(e: EqualizerBand) {
        logDebug(e.toString())
        eqState.equalizer = e
        if (eqState.ready) {
            loadPresets()
        }
    }

    class Factory : PresenterViewModel<EqualizerFragment2>()

}
