/*
 * Callable that replaces result.element with the flattened tracks of files and ignores its
 * database argument. Playable items, checked first, are kept as they are. Every other FileEntry
 * goes through MediaLibrary.resolveItem, and missingCount grows by one for each entry that reports
 * a placeholder insert.
 */
package app.library4

import app.files.FileEntry
import app.media.Playable
import prirelor.gmmp.data.database.GMDatabase
import kotlin.jvm.internal.Ref

/**
 * Collects the tracks of a list holding [Playable] items and [FileEntry] items
 */
class TrackListCollector(
        val result: Ref.ObjectRef<List<Playable>>,
        val files: List<FileEntry>,
        val library: MediaLibrary,
        val missingCount: Ref.IntRef)
    : (GMDatabase) -> Unit {
    override fun invoke(database: GMDatabase) {
        result.element = files.flatMap { val playable = when (it) {
            is Playable -> listOf<Playable>(it)

            is FileEntry -> {
                val pair = library.resolveItem(it)

                if (pair.second) {
                    missingCount.element++
                }

                pair.first.map { it.payload }
            }

            else -> emptyList()
        }

            playable
        }
    }
}
