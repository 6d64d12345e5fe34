package app.menu

import app.cast2.AudioPlayerController
import app.cast2.ConnectedEvent
import prirelor.gmmp.audioengine.AudioPlayer

/** Tells the local player's controller that the player moved to another chapter of the source. */
class ChapterListener(private val controller: AudioPlayerController) : AudioPlayer.OnChapterChangedListener {
    override fun onChapterChanged(player: AudioPlayer) {
        controller.eventSubject.onNext(ConnectedEvent())
    }
}
