package media.playlist

import app.files.FileEntry

/**
 * Pairs a playlist with an optional copy of its audio files; null until one is stored.
 */
data class PlaylistFileDataSourceState(
val playlistFile: Playlist,
var origAudioFiles: ArrayList<FileEntry>? = null
)
