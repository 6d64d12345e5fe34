package app.callbacks

/** Applies a music volume (a fraction of the maximum) after the configured delay. */
fun app.player.volume.VolumeController.setVolume(volume: Float) = applyVolumeDelayed(volume)
