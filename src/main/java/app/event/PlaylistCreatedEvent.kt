package app.event

/** Posted after a new playlist file was written (the playlist lists reload). */
class PlaylistCreatedEvent
