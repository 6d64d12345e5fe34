package app.event

/**
 * Library items (tracks or file entries) for the music service to resolve to tracks and apply to
 * the queue with the queue action (0 play now, 1 play next, 2 enqueue, 4 play from index, 5
 * shuffle, 6 insert randomly).
 */
class PlayItemsEvent(@JvmField val action: Int, @JvmField val items: List<*>)
