package app.service

import app.event.SeekPosition
import prirelor.gmmp.playback.service.MusicService

/** What the music service does when the system starts it again without a command. */
object ServiceStarter {
    /**
     * A restart with nothing playing (play state other than 2) stops the service again; mode is
     * the start kind (1: restarted without an intent).
     */
    @JvmStatic
    fun handle(service: MusicService, @Suppress("UNUSED_PARAMETER") mode: Int) {
        if (SeekPosition.getPosition() != 2) {
            service.stopSelf()
        }
    }
}
