package events

/** Asks for the built-in equalizer presets to be installed again (settings). */
class InstallDspPresetsEvent
