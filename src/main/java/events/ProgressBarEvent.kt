package events

/** See app.event.ProgressBarEvent (start: show the bar). */
typealias ProgressBarEvent = app.event.ProgressBarEvent
