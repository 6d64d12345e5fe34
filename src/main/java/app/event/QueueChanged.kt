package app.event

/** Posted when the play queue changed, so its displays refresh. */
class QueueChanged
