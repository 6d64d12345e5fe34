package events

/** Posted after the metadata chosen for a list (portrait, landscape or both) was changed. */
class SelectionChangedEvent
