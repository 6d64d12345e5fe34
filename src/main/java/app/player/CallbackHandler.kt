/*
 * Runs one of nine handlers picked by kind, each casting value, target and extra to the types it
 * expects, so other types throw ClassCastException at the cast. The handlers publish year-list
 * results, collect playlist lines, reload album tracks, run a dialog action, toggle an artist
 * selection, insert records over a SQLiteConnection, remove a queue entry with its position
 * bookkeeping, or forward a seek-bar change. YearListViewModel builds kind 0 with its state and
 * itself and subscribes it to the mapped year stream.
 */
package app.player

import androidx.lifecycle.LifecycleOwner
import androidx.sqlite.SQLiteConnection
import app.album.details.AlbumDetailsFragment2
import app.artist.ArtistDetailsFragment
import app.artist.ArtistLibraryFragment
import app.backstack.BackstackStore
import app.settings.items.WideRangeItem
import app.event.AlertDialogEvent
import app.viewmodel.BaseAdViewModel as ObservableUtils
import app.library.dao.BelreTixDaoImpl as BatchInsertDaoImpl
import app.library.dao.AlbumMbidStore as IdLabelDaoImpl
import app.records.IdLabelRecord
import app.list.SectionView as ListView
import app.media.Track as QueueEntry
import prirelor.gmmp.playback.service.position
import prirelor.gmmp.playback.service.shufflePosition
import prirelor.gmmp.playback.service.entryId
import app.media.YearRangeFilter
import media.playlist.M3uPlaylistFile
import data.model.QueueItem
import app.queue4.QueueManager
import sections.SectionIndexer as SectionIndex
import activity.BaseActivity
import com.jakewharton.rxbinding4.widget.SeekBarChangeEvent as Change
import com.afollestad.materialdialogs.MaterialDialog
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.effect.view.EffectLimiterEntryView
import java.io.File

/** One callback shared by several screens; [kind] selects the handler that runs. */
class CallbackHandler(private val kind: Int, private val target: Any?, private val extra: Any?) : (Any?) -> Any? {

    override operator fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                // value is the Pair built in YearListViewModel.bindLifecycle: the mapped filters
                // first, the section index second.
                val pair = value as Pair<*, *>
                val update = pair.first as List<YearRangeFilter>
                val sections = pair.second as SectionIndex
                val state = target as YearListState
                // The state keeps the newest list and index even with no view attached, and a
                // non-empty items list makes bindLifecycle skip resubscribing, since it only
                // subscribes while items is null or empty.
                state.items = update
                state.headers = sections
                val view = (extra as YearListViewModel).view as ListView<YearRangeFilter>?
                if (view != null) {
                    // The view gets its own mutable copy of the list, and the section indexer is
                    // read back from the state that was just set.
                    view.setItems(update.toMutableList())
                    view.setSectionIndexer(state.headers)
                }
                return Unit
            }
            1 -> {
                // Playlist line: comments are skipped, "../" paths are resolved against the playlist folder
                val name = value as String
                // Empty lines and lines starting with # add nothing, and every other line adds one
                // File in call order. Example: with parentDir /lists, "../a.mp3" gives
                // File(/lists, ../a.mp3), which still holds the .. segment, while "b.mp3" is used
                // as given.
                if (name.length > 0 && !name.startsWith('#')) {
                    val hasSeparator = name.startsWith("../")
                    val lines = target as ArrayList<File>
                    val filename = if (hasSeparator) {
                        val parent = (extra as M3uPlaylistFile).parentDir
                        File(parent, name)
                    } else {
                        File(name)
                    }
                    lines.add(filename)
                }
                return Unit
            }
            2 -> {
                value as Int
                val fragment = target as AlbumDetailsFragment2
                fragment.loadTracks(true)
                fragment.subscribeToTracks(extra as LifecycleOwner)
                return Unit
            }
            3 -> {
                val dialog = value as MaterialDialog
                val event = target as AlertDialogEvent
                val context = (extra as BaseActivity).applicationContext
                // The event's action runs with the activity's application context, not the
                // activity itself.
                event.action.invoke(context)
                return Unit
            }
            4 -> {
                val checked = value as Boolean
                val presenter = target as ArtistLibraryFragment
                val view = presenter.view
                if (view != null) {
                    val selection = presenter.selectionController()
                    val entry = extra as ArtistDetailsFragment
                    if (selection != null) {
                        selection.setChecked(entry.itemId(), checked)
                    }
                    // Checked items are shown directly. Unchecked ones are hidden through the
                    // BackstackStore registered under the ObservableUtils key, and they stay as
                    // they are when no such behavior exists.
                    if (checked) {
                        view.showItem(entry.item)
                    } else {
                        val backstack = presenter.getBehavior(ObservableUtils::class, BackstackStore::class)
                        if (backstack != null) {
                            backstack.hideItem(entry.item)
                        }
                    }
                }
                return Unit
            }
            5 -> {
                val connection = value as SQLiteConnection
                // Only this kind and the fallback branch return a value; this one is the id from
                // insertAndReturnId.
                return (target as IdLabelDaoImpl).insertAdapter.insertAndReturnId(connection, extra as IdLabelRecord)
            }
            6 -> {
                val connection = value as SQLiteConnection
                (target as BatchInsertDaoImpl).belreTixInsert.insert(connection, extra as ArrayList<*>)
                return Unit
            }
            7 -> {
                value as GMDatabase
                val queue = target as QueueManager
                val entry = extra as QueueEntry
                val item = QueueItem(entry.position, entry.id, entry.shufflePosition)
                item.id = entry.entryId
                queue.queueDao.delete(arrayOf(item))
                val database = GMDatabase.getInstance(queue.context)
                val dao = database.openHelper.writableDatabase
                // After the delete, each later row moves down by one so the positions stay
                // gapless, and the shuffle column shifts only in shuffle mode. Example: removing
                // position 3 from 0..5 turns 4 and 5 into 3 and 4.
                if (queue.isShuffle) {
                    dao.execSQL("Update queue_table set queue_shuffle_position=queue_shuffle_position-1 where queue_shuffle_position>=" + item.shufflePosition)
                }
                dao.execSQL("Update queue_table set queue_position=queue_position-1 where queue_position>=" + item.position)
                // The shuffle position counts when the queue has one
                val position = if (item.shufflePosition == -1) item.position else item.shufflePosition
                // Only an entry before the current one moves the current index back. Example:
                // removing position 2 while position is 5 sets it to 4, and removing 7 leaves it
                // at 5.
                if (position < queue.position) {
                    val marked = queue.position - 1
                    queue.position = marked
                }
                queue.queueSize--
                return Unit
            }
            else -> {
                // Any kind other than 0 to 7 lands here and is treated as a seek-bar change.
                val change = value as Change
                return EffectLimiterEntryView.applyChange(target as EffectLimiterEntryView, extra as WideRangeItem, change)
            }
        }
    }
}
