package app.event

/** Posted once the first licence state is known, so the ads can be set up or left out. */
class AdsUnlockedEvent
