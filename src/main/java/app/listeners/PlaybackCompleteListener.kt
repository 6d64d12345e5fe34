package app.listeners

import app.cast2.AudioPlayerController
import app.cast2.DisconnectedEvent
import prirelor.gmmp.audioengine.AudioPlayer

/** Tells the local player's controller that the player finished its current source. */
class PlaybackCompleteListener(private val controller: AudioPlayerController) : AudioPlayer.OnPlaybackCompleteListener {
    override fun onPlaybackComplete(player: AudioPlayer) {
        controller.eventSubject.onNext(DisconnectedEvent())
    }
}
