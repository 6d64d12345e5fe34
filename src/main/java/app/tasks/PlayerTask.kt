package app.tasks

import app.cast2.AudioPlayerController

/** Works out the local player's crossfade again (the shuffle mode, which it depends on, changed). */
class PlayerTask(private val controller: AudioPlayerController) : Runnable {
    override fun run() {
        controller.updateCrossfade()
    }
}
