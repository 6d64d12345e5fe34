package prirelor.gmmp.playback.service

/**
 * MusicService's component built from its executor and the service itself: the volume controller
 * (becoming-noisy and output-route broadcasts, per-output volume).
 */
typealias CastComponent = app.player.volume.VolumeController
