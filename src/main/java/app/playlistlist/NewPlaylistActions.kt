package app.playlistlist

import android.text.InputType
import app.actions.ResourceUtils
import app.event.DialogRequest
import app.logging.logError
import app.media2.MediaHelpers
import app.storage.MediaPaths
import app.storage.StorageLocation
import org.greenrobot.eventbus.EventBus
import prirelor.gmmp.R
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable

/**
 * Kind 0: the folder new playlists go in (the program's playlists folder), made if missing. Read
 * off the main thread before the name is asked.
 */
class NewPlaylistCallable(private val presenter: PlaylistListViewModel, private val kind: Int) : Callable<File> {
    override fun call(): File {
        val folder = File(MediaPaths.pathFor(StorageLocation.PLAYLIST) ?: "")
        folder.mkdirs()
        return folder
    }
}

/**
 * Kind 8: asks for the new playlist's name, then writes an empty "<name>.m3u" (only the M3U
 * header) into the folder it
 * is given, unless that file exists, and has the scanner add it to the library (the list then shows it).
 */
class PresenterConsumer(private val presenter: PlaylistListViewModel, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        val folder = result as File
        EventBus.getDefault().post(DialogRequest(
            ResourceUtils.getString(R.string.create_playlist),
            ResourceUtils.getString(R.string.choose_playlist_name),
            InputType.TYPE_CLASS_TEXT,
            ResourceUtils.getString(R.string.edit_playlist_name),
            null
        ) { _, name ->
            val playlist = File(folder, "$name.m3u")
            try {
                if (!playlist.exists()) playlist.writeText("#EXTM3U\n")
                MediaHelpers.startQuickScan(presenter.context, playlist.absolutePath)
            } catch (e: IOException) {
                logError(this, "Cannot create playlist ${playlist.path}", e)
            }
        })
    }
}
