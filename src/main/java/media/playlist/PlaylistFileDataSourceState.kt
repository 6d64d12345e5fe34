/*
 * Pairs a Playlist with an optional origAudioFiles list, which is null by default.
 */
package media.playlist

import app.files.FileEntry

data class PlaylistFileDataSourceState(
@JvmField val playlistFile: Playlist,
@JvmField var origAudioFiles: ArrayList<FileEntry>? = null
)
