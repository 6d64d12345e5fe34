package playback

/** The crossfade into the next track finished: that track is now the current one. */
class CrossfadeCompleteCommand
