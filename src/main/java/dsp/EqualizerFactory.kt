package dsp

import prirelor.gmmp.audioengine.DspManager
import kotlin.reflect.KClass

/** Makes one kind of DSP equalizer ([effectClass]) working on the engine's DspManager. */
interface EqualizerFactory {
    val effectClass: KClass<*>

    fun create(dspManager: DspManager): DspEffect

    /** The centre frequency in Hz of a band counted from 1 out of [numBands]. */
    fun centerFrequency(band: Int, numBands: Int): Double
}
