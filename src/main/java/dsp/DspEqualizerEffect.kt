package dsp

import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The DSP engine's equalizer gains (one entry per band and one for the preamp, in dB) and the
 * stream that tells listeners they changed (true: apply them again).
 */
open class DspEqualizerEffect {
    var gains: DoubleArray = DoubleArray(0)
    val updates: PublishSubject<Boolean> = PublishSubject.create()

    /** Sets every gain back to 0 dB. */
    open fun reset() {
        gains = DoubleArray(gains.size)
    }
}
