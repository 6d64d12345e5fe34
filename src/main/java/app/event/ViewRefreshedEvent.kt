package app.event

/** Posted by a screen after it has redrawn its list with a new layout (after an ad status change). */
class ViewRefreshedEvent
