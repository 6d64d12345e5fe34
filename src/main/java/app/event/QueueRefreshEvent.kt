package app.event

/** Asks the music service to count the queue again. */
class QueueRefreshEvent
