package presets

import app.equalizer.presets.PresetFileIo


/** An equalizer preset file (name, preamp, band gains): PresetFileIo. */
typealias EqualizerPreset = PresetFileIo

