/*
 * Mirrors the current DspApi in the equalizer view. onEvent stores each DspApi received through
 * EventBus in eqState. updateDsp sends band frequencies, Qs, gains, preamp and the preset list,
 * and does nothing without a DspApi or a view. The active flag decides whether a new DspApi
 * refreshes the view: pauseBehaviors sets it, and onStop clears it.
 */
package prirelor.gmmp.ui.equalizer

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import app.ui.base.PresenterViewModel as PresenterFactoryBase

import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BaseContainerPresenter

import java.io.File

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pd.MenuBehavior

import r9.DspApi

import s9.LocalDspApi

import tb.EqualizerBehavior
import tb.EqualizerState
import tb.EqualizerView

import ud.HelpBehavior

import app.logging.log

import h9.DspPaths

class EqualizerPresenter constructor(context: Context) :
    BaseContainerPresenter<EqualizerView>(context) {
    override val layoutId = R.layout.frag_equalizer

    val eqState = EqualizerState()

    /**
     * Sets the gain for band indexes 0 until bandCount, then the preamp; with zero bands only the
     * preamp is sent.
     */
    fun pushBandsToView() {
        val eq = eqState.dspApi ?: return
        view?.apply {
            for (i in 0 until eq.bandCount()) setBandGain(i, eq.bandGain(i))
            setPreamp(eq.preampGain())
        }
    }

    fun updateDsp() {
        val eq = eqState.dspApi ?: return
        view?.apply {
            val bandFrequencies = (0 until eq.bandCount()).map { eq.bandFrequency(it).toInt() }

            setBandFrequencies(bandFrequencies, eq.bandQs())

            pushBandsToView()

            val selectedPresetValue = eqState.selectedPreset().value
            // Presets of a LocalDspApi are not split into per-band-count folders
            val presetList = File(
                if (eq is LocalDspApi) DspPaths.dirPath(3)
                else DspPaths.dirPath(2) + eq.bandCount() + "bands/"
            ).listFiles()?.map { it.nameWithoutExtension } ?: emptyList()

            // indexOf gives -1 when the selected name has no file, and that falls back to 0. With
            // files Flat and Rock, selecting "Rock" gives 1 and "Jazz" gives 0. A missing folder
            // makes listFiles return null, which gives an empty list.
            setPresets(presetList.indexOf(selectedPresetValue).takeIf { it >= 0 } ?: 0, presetList)
        }
    }

    override fun onViewReady() {
        view?.let {
            addBehavior(
                MenuBehavior::class,
                EqualizerBehavior(context, it, eqState, ::updateDsp)
            )

            addBehavior(
                MenuBehavior::class,
                HelpBehavior(
                    context,
                    "https://audio-help.example/p/help-equalizer.html",
                    false
                )
            )
        }
    }

    override fun pauseBehaviors() {
        super.pauseBehaviors()
        // Set before updateDsp so that any DspApi arriving later also refreshes the view, until
        // onStop clears the flag.
        eqState.active = true
        updateDsp()
    }

    override fun onAttach(lifecycleOwner: LifecycleOwner) {
        view?.refreshState()
    }

    /**
     * As a sticky subscriber it also gets the most recently posted DspApi when registered, on the
     * main thread. Each one replaces the stored API.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(dspApi: DspApi) {
        log(dspApi.toString())
        eqState.apply {
            this.dspApi = dspApi

            if (active) {
                updateDsp()
            }
        }
    }

    override fun onStart(lifecycleOwner: LifecycleOwner) {
        // The lambda forwards each received enabled value to the view and does nothing while the
        // view is null.
        y8.y_2.d(androidx.activity.e_2.l(lifecycleOwner, eqState.dspEnabled)) { enabled ->
            view?.setDspEnabled(enabled)
        }
    }

    override fun onStop(lifecycleOwner: LifecycleOwner) {
        super.onStop(lifecycleOwner)
        // After this, incoming DspApi events still replace the stored API but no longer refresh
        // the view.
        eqState.active = false
    }

    class Factory : PresenterFactoryBase<EqualizerPresenter>()
}
