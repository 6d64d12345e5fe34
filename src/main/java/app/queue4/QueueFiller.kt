package app.queue4

/**
 * MusicService's end-of-queue component: the tracks (pendingTracks) or the position (nextIndex)
 * the queue continues with when it runs out, worked out by MusicService.prepareNextTrack.
 */
typealias QueueFiller = DatabaseSession

/** Refills the queue with the filler's pending tracks (shuffled when the mode is 1). */
typealias FillQueueAction = CloseSessionAction
