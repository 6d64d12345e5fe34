package app.repository

import androidx.media.VolumeProviderCompat
import app.cast2.CastPlayer

/**
 * The media session's volume while casting: the receiver's volume (0 to 100 here, 0 to 1 on the
 * receiver), set through the cast player.
 */
class VolumeSeekController(private val player: CastPlayer) :
    VolumeProviderCompat(VOLUME_CONTROL_ABSOLUTE, MAX_VOLUME, Math.round(player.volume * MAX_VOLUME)) {

    override fun onSetVolumeTo(volume: Int) {
        val level = volume.coerceIn(0, MAX_VOLUME)
        player.setVolume(level / MAX_VOLUME.toFloat())
        currentVolume = level
    }

    override fun onAdjustVolume(direction: Int) {
        onSetVolumeTo(currentVolume + direction * STEP)
    }

    companion object {
        const val MAX_VOLUME = 100
        const val STEP = 5
    }
}
