/*
 * Builds equalizer effects backed by a DspManager and takes band center frequencies from
 * DspManager's calculation for the given band count.
 */
package dsp

import prirelor.gmmp.audioengine.DspManager
import kotlin.reflect.KClass

class EqualizerBandFactory : EqualizerFactory {
    override val effectClass: KClass<*> = DspEqualizerEffect::class

    override fun create(dspManager: DspManager): DspEqualizerEffect {
        return DspEqualizerEffect(dspManager)
    }

    override fun centerFrequency(band: Int, numBands: Int): Double {
        return DspManager.calculateCenterFrequency(band, numBands)
    }
}
