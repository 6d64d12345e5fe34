package app.playlistlist

/**
 * What picking a playlist in the list does, as stored settings: one action while playback is
 * stopped and one while something plays (-1 while unset).
 */
interface PlaylistSelectState {
    val onPlaylistSelectStopped: Int

    val onPlaylistSelectPlaying: Int
}
