package app.event

import app.media.Playable

/**
 * Tracks for the music service to apply to the queue: action (0 play now, 1 play next, 2 enqueue,
 * 3 play the queue entry, 4 play from the index given in extra, 5 shuffle, 6 insert randomly) and
 * its extra.
 */
class QueueActionEvent(@JvmField val action: Int, @JvmField val extra: Any?, @JvmField val tracks: List<Playable>)
