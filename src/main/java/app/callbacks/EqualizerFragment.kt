/*
 * Hosts the equalizer band list and preset spinner, forwarding user input to an EqualizerFragment2
 * presenter and applying its EqualizerView calls to those widgets. The presenter is kept in a
 * ViewModel-held factory and reused when the fragment is recreated. The widget streams call it
 * through presenter?., so events arriving while none is attached are dropped.
 */
package app.callbacks

import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.lifecycle.ViewModelProvider
import app.media2.AppHelpers
import app.ui.base.BaseFragment
import app.viewbinding.bindView
import com.jakewharton.rxbinding4.widget.itemSelections
import prirelor.gmmp.R
import prirelor.gmmp.ui.equalizer.view.EqualizerBandListView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.util.ArrayList

class EqualizerFragment : BaseFragment<EqualizerFragment2>(), EqualizerView {

  val eqBandListView by bindView<EqualizerBandListView>(R.id.eqBandListView)

  val eqPresetSpinner by bindView<Spinner>(R.id.eqPresetSpinner)

  override fun onReset() {
    eqBandListView.bandChangePublisher.observeOn(AppHelpers.schedulers)
        .subscribeConsumer { presenter?.setBandGain(it) }

    // itemSelections emits the current selection on subscribe, and skip(1) drops it so only later
    // picks load a preset. The position is mapped to the preset name before the scheduler switch.
    eqPresetSpinner.itemSelections()
        .skip(1)
        .subscribeOn(AndroidSchedulers.mainThread())
        .map { eqPresetSpinner.getItemAtPosition(it) as String }
        .observeOn(AppHelpers.schedulers)
        .subscribeConsumer { presenter?.loadPreset(it) }

    eqBandListView.gainClickPublisher.observeOn(AppHelpers.schedulers)
        .subscribeConsumer { presenter?.onGainClicked(it) }
  }

  override fun setupContent() {
    val factory = ViewModelProvider(this)[EqualizerFragment2.Factory::class.java]
    val current = factory.presenter
        ?: EqualizerFragment2(requireActivity().applicationContext).also { factory.presenter = it }
    current.setView(this)
    attachPresenter(current)
  }

  // == EqualizerView methods ==
  override fun setEnabledState(enabled: Boolean) {
    eqBandListView.isEnabled = enabled
    eqPresetSpinner.isEnabled = enabled
  }

  override fun setBandPresets(position: Int, bandPresets: List<String>) {
    eqPresetSpinner.adapter = ArrayAdapter<String>(requireActivity(),
        android.R.layout.simple_spinner_dropdown_item,
        bandPresets)

    // A negative position such as -1 falls back to the first entry.
    eqPresetSpinner.setSelection(if (position > 0) position else 0)
  }

  override fun setVisualization(lvlArray: ArrayList<Int>, freq: ShortArray) {
    eqBandListView.setValues(lvlArray, freq)
  }

  override fun setPreampGain(gainValue: Double) {
    eqBandListView.setPreampGain(gainValue)
  }

  override fun setBandGain(bandIndex: Int, value: Double) {
    // When the preamp is shown it occupies the first entry of the band list
    val view = eqBandListView
    // With a preamp, bandIndex 0 updates bands[1]; without one, it updates bands[0].
    view.bands[if (view.hasPreamp) bandIndex + 1 else bandIndex].applyGain(value)
  }

  override fun handleIntent(intent: Intent) {
    // The intent is started from the activity, so with no activity attached nothing happens.
    activity?.startActivityForResult(intent, 9999)
  }

}
