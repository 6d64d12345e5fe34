package dsp

import android.content.Context
import io.reactivex.rxjava3.subjects.PublishSubject
import prirelor.gmmp.audioengine.DspManager

/**
 * The DSP engine's equalizer: its gains (one entry per band and one for the preamp, the last, in
 * dB) are applied to the engine's [dspManager]; [updates] tells listeners they changed (true:
 * apply them again). It starts flat with [DEFAULT_BANDS] bands; while disabled the engine is kept
 * flat and the gains are only stored.
 */
open class DspEqualizerEffect(@JvmField val dspManager: DspManager) : DspEffect() {
    var gains: DoubleArray = DoubleArray(DEFAULT_BANDS + 1)
        set(value) {
            field = value
            applyAll()
        }

    val updates: PublishSubject<Boolean> = PublishSubject.create()

    private var enabled = false

    init {
        applyAll()
    }

    /** Puts the band layout and every gain (flat while disabled) on the engine. */
    private fun applyAll() {
        val count = getBandCount()
        dspManager.setEqualizer(0, count, 0, 0, 0)
        for (band in 0 until count) {
            dspManager.setBandGain(band, if (enabled) gains[band] else 0.0)
        }
        dspManager.setPreampGain(if (enabled) getPreamp() else 0.0)
    }

    override fun getBandCount(): Int = gains.size - 1

    override fun getBandLevel(band: Int): Double = gains[band]

    override fun getCenterFreq(band: Int): Double = DspManager.calculateCenterFrequency(band + 1, getBandCount())

    /** The gains the equalizer screen offers, in millibels: -15 to +15 dB. */
    override fun getBandLevelRange(): ShortArray = shortArrayOf(-1500, 1500)

    override fun getPreamp(): Double = gains[gains.size - 1]

    override fun setPreamp(preamp: Double) {
        gains[gains.size - 1] = preamp
        if (enabled) dspManager.setPreampGain(preamp)
        bandChanges.emit(true)
    }

    /** Sets every gain back to 0 dB. */
    override fun reset() {
        gains = DoubleArray(gains.size)
    }

    override fun setBand(band: Int, level: Double) {
        gains[band] = level
        if (enabled) dspManager.setBandGain(band, level)
        bandChanges.emit(true)
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        applyAll()
    }

    /** Leaves the engine flat once this equalizer is no longer in use. */
    override fun release(context: Context?) {
        super.release(context)
        enabled = false
        applyAll()
    }

    companion object {
        /** The bands a new equalizer has: ten, the most the built-in presets are made for. */
        const val DEFAULT_BANDS = 10
    }
}
