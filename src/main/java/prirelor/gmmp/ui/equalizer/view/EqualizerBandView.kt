/*
 * Row for one equalizer band: a seek bar in half-decibel steps, a frequency label and a gain
 * label. setBand sets the gain range and must come before applyGain, which converts a gain to
 * progress; updateGainFromProgress converts back after the bar moves.
 */
package prirelor.gmmp.ui.equalizer.view

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jakewharton.rxbinding4.InitialValueObservable
import com.jakewharton.rxbinding4.widget.SeekBarChangeEvent
import com.jakewharton.rxbinding4.widget.changeEvents
import com.jakewharton.rxbinding4.widget.textChanges
import app.viewbinding.bindRequiredView
import prirelor.gmmp.R

open class EqualizerBandView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    private val eqSeekBar: SeekBar by bindRequiredView(R.id.eq_seek_bar)
    val eqFrequencyText: TextView by bindRequiredView(R.id.eq_frequency)
    private val eqGainText: TextView by bindRequiredView(R.id.eq_dB)
    private var minGain: Double = 0.0
    private var maxGain: Double = 0.0
    var gain: Double = 0.0
        private set
    var bandIndex: Int = 0

    val gainTextChanges: InitialValueObservable<CharSequence>
        get() = eqGainText.textChanges()

    val seekBarChanges: InitialValueObservable<SeekBarChangeEvent>
        get() = eqSeekBar.changeEvents()

    // Each seek bar step is half a decibel above the minimum gain
    fun applyGain(value: Double) {
        gain = value
        // With minGain -15, a gain of 3 gives progress 36; updateGainFromProgress maps 36 back to
        // 3.0.
        eqSeekBar.progress = ((gain - minGain) * 2).toInt()
        eqGainText.text = String.format("%.1fdB", gain)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        eqSeekBar.isEnabled = enabled
    }

    fun setBand(gains: ShortArray, bandIndex: Int, centerFreq: Int) {
        this.bandIndex = bandIndex
        // Integer division drops the remainder: 1500 becomes 1kHz.
        eqFrequencyText.text = if (centerFreq >= 1000) (centerFreq / 1000).toString() + "kHz" else centerFreq.toString() + "Hz"
        // gains holds the minimum at index 0 and the maximum at index 1; a range of -15 to 15
        // gives max 60.
        minGain = gains[0].toDouble()
        maxGain = gains[1].toDouble()
        eqSeekBar.max = ((maxGain - minGain) * 2).toInt()
    }

    fun updateGainFromProgress() {
        gain = minGain + eqSeekBar.progress / 2.0
        eqGainText.text = String.format("%.1fdB", gain)
    }
}
