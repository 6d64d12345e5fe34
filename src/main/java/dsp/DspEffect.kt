package dsp

import kotlin.reflect.KClass

/**
 * An equalizer run by the program's own DSP engine rather than the platform's. Posted sticky while
 * it is the active equalizer, so the player turns its DSP on.
 */
abstract class DspEffect : EqualizerBase() {
    companion object {
        /** The class of the DSP equalizer used unless another one is asked for. */
        @JvmField
        val stateKey: KClass<*> = DspEqualizerEffect::class

        /** The factories of the DSP equalizers, by the class they make. */
        @JvmField
        val states: Map<KClass<*>, EqualizerFactory> = linkedMapOf(DspEqualizerEffect::class to EqualizerBandFactory())
    }
}
