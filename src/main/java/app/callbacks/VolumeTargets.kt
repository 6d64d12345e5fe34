package app.callbacks

/** The output state the volume keeps (0 speaker, 1 headset, 2 bluetooth): not 0 while an output is plugged. */
var app.player.volume.VolumeSettings.duckState: Int
    get() = state
    set(value) {
        state = value
    }

/** 1 restores the default volume, 2 the last used one. */
val app.player.volume.VolumeSettings.volumeMode: Int get() = mode

/** The speaker's default volume, in tenths. */
val app.player.volume.VolumeSettings.volumeLevel: Float get() = speakerDefaultVolume

/** The speaker's last volume (a fraction, -1 when none was recorded). */
val app.player.volume.VolumeSettings.customVolume: Float get() = speakerLastVolume
