package media

/** An item (a track) that a media dialog is about. */
interface MediaItem
