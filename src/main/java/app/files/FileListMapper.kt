package app.files

import app.galnetix.GridViewModel
import app.smartplaylist.SmartPlaylist
import io.reactivex.rxjava3.functions.Function
import java.io.File
import java.util.Locale

/**
 * Reads the smart playlist files of the grid's folder and puts them in the grid's sort order:
 * sort mode 31 by the files' modification time, any other mode (10 by default) by the playlists'
 * names, ignoring case; descending reverses the order.
 */
class FileListMapper(private val presenter: GridViewModel) : Function<List<File>, List<SmartPlaylist>> {
    override fun apply(files: List<File>): List<SmartPlaylist> {
        val playlists = files.map { file -> SmartPlaylist().apply { load(file) } }
        val sortSetting = presenter.state.sortSetting
        val sorted = when (sortSetting.sortMode.value) {
            31 -> playlists.sortedBy { it.lastModifiedTime }
            else -> playlists.sortedBy { it.name.lowercase(Locale.getDefault()) }
        }
        return if (sortSetting.sortDescending.value) sorted.reversed() else sorted
    }
}

/** Lists the smart playlist files (.spl) of a folder; a missing or unreadable folder has none. */
object SplFileScanner : Function<File, List<File>> {
    override fun apply(folder: File): List<File> =
        folder.listFiles { file -> file.isFile && file.extension.equals("spl", ignoreCase = true) }?.toList()
            ?: emptyList()
}
