package prirelor.gmmp.playback.service

import app.media.Track2
import prirelor.gmmp.data.database.GMDatabase

/** Counts a skip for the track (played less than the skip share before the track changed). */
class SkipTask(@Suppress("unused") private val kind: Int, private val service: MusicService, private val track: Track2) : Runnable {
    override fun run() {
        GMDatabase.getInstance(service.applicationContext).trackDao().incrementSkipCount(track.id)
    }
}
