package app.playlistlist

import app.logging.logError
import app.media2.MediaHelpers
import app.storage.MediaPaths
import app.storage.StorageLocation
import com.afollestad.materialdialogs.MaterialDialog
import java.io.File
import java.io.IOException

/**
 * The name typed in the new playlist dialog of the playlist list (kind 0): writes an empty
 * "<name>.m3u" (only the M3U header) into the playlists folder, unless that file exists, and has
 * the scanner add it.
 */
class PlaylistNameInputHandler(private val presenter: Any?, private val kind: Int) : (MaterialDialog, CharSequence) -> Unit {
    override fun invoke(dialog: MaterialDialog, name: CharSequence) {
        val folder = File(MediaPaths.pathFor(StorageLocation.PLAYLIST) ?: "")
        folder.mkdirs()
        val playlist = File(folder, "$name.m3u")
        try {
            if (!playlist.exists()) playlist.writeText("#EXTM3U\n")
            MediaHelpers.startQuickScan(dialog.context, playlist.absolutePath)
        } catch (e: IOException) {
            logError(this, "Cannot create playlist ${playlist.path}", e)
        }
    }
}
