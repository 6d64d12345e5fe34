package app.event

/**
 * Posted (sticky) to have the DSP controller install the built-in equalizer presets unless they
 * are installed already.
 */
class ReinstallPresetsEvent
