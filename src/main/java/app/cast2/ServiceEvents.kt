package app.cast2

import app.events.EventSubscriber
import prirelor.gmmp.playback.service.MusicService

/** Registers the player for its sticky events (shuffle mode, the active equalizer effect). */
internal fun EventSubscriber.registerEventBus() = EventSubscriber.register(this)

internal fun EventSubscriber.unregisterEventBus() = EventSubscriber.unregister(this)

/**
 * The player moved on to another chapter of the current file: the current track is posted again
 * (sticky CurrentTrackEvent), so the screens show where playback is.
 */
internal fun MusicService.onChapterChanged() {
    val track = queueManager.loadCurrent() ?: return
    getNowPlaying().refreshTrackArt(track, true)
}
