package app.event

/** Posted when a details screen is done with its art, so the next queued details art request is loaded. */
class DetailsArtDoneEvent
