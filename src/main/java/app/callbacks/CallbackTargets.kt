package app.callbacks

import app.equalizer.presets.PresetFileIo
import app.ui.updates.EqualizerBandChange
import java.io.File

/*
 * The members the kind-switch callbacks of this package read on their targets, under the names the
 * callbacks use, over what the targets offer. One file per target (the *Targets.kt files).
 */

/** The equalizer screen's state. */
val EqualizerFragment2.state: EqualizerState get() = eqState

/** The active preset's name (dspSettings_activePreset). */
fun EqualizerState.currentPreset() = preset


/** Reads a preset file. */
fun PresetFileIo.load(file: File) = read(file)

/** A preset's band gains, band 0 first. */
val PresetFileIo.gains: List<Double> get() = bands

/** The band an equalizer change is for (-1: the preamp). */
val EqualizerBandChange.band: Int get() = bandNo
