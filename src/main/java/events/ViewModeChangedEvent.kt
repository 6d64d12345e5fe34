package events

/** Posted after a list's view mode was changed from its view-mode menu. */
class ViewModeChangedEvent
