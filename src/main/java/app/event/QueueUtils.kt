package app.event

import org.greenrobot.eventbus.EventBus
import prirelor.gmmp.playback.service.MusicService

/** The play queue as the screens see it (the running music service posts itself sticky). */
object QueueUtils {
    /** The number of tracks in the play queue; 0 while the music service has not set it up. */
    @JvmStatic
    fun size(): Int {
        val service = EventBus.getDefault().getStickyEvent(MusicService::class.java) ?: return 0
        return runCatching { service.queueManager.queueSize }.getOrDefault(0)
    }

    /** The same number, under the name the playlist list uses. */
    @JvmStatic
    fun current(): Int = size()
}
