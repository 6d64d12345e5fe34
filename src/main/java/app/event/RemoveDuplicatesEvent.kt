package app.event

/** Asks the music service to remove repeated tracks from the queue. */
class RemoveDuplicatesEvent
