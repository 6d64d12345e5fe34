package events

/** Posted after an album's art was changed, so views showing it load it again. */
class AlbumArtChangedEvent
