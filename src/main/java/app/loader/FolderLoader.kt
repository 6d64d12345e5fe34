package app.loader

import app.request.LibraryQuery
import app.source.QueryLoader
import io.reactivex.rxjava3.core.Flowable
import prirelor.gmmp.data.database.GMDatabase
import java.io.File

/**
 * The sub-folders of a folder on disk. folder holds the folder path and whether to sort by date;
 * sortByDate sorts the newest first, otherwise by name.
 */
class FolderLoader(private val database: GMDatabase, private val sortByDate: Boolean, val folder: Pair<String, Boolean>) : QueryLoader<File> {
    override fun load(query: LibraryQuery): Flowable<out List<File>> = Flowable.fromCallable {
        val dirs = File(folder.first).listFiles()?.filter { it.isDirectory } ?: emptyList()
        if (sortByDate) dirs.sortedByDescending { it.lastModified() } else dirs.sortedBy { it.name.lowercase() }
    }
}
