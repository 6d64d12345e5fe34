package app.playback

import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.playback.service.MusicService

/** Counts a play of the track and records it as played now. */
class MarkPlayedTask(private val service: MusicService, private val trackId: Long) : Runnable {
    override fun run() {
        GMDatabase.getInstance(service.applicationContext).trackDao().incrementPlayCount(trackId)
    }
}
