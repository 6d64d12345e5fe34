/*
 * Runs one of ten single-argument callbacks, chosen by caseIndex, casting the invocation value and
 * the two captured values as each branch requires. The branches cover album art updates from
 * resolved track ids and cover, title or backstack handling in album details. They also cover
 * track queries for delete actions, filter storage, sort and scroll on a library view, and play,
 * enqueue, modify and rate command intents. The rest restore and save equalizer state, set tempo,
 * insert and read artist rows, and update playlist settings. Branches 8 and 9 return results, and
 * all others return Unit.
 */
package app.lambda

import app.album.details.AlbumDetailsFragment2
import app.album.details.AlbumDetailsPresenter
import app.actions.FileDeleteActions
import app.viewmodel.BaseAdViewModel
import app.backstack.BackstackStore
import app.broadcast.MediaCommandModule
import app.broadcast.ScaledSafeRunner
import app.cast2.PlayerStateHolder
import app.norrolix.ResourceEncoder.fromTimestamp as longToDate
import app.filter.MediaFilter as QueryOptions
import androidx.room.RoomRawQuery as QuerySpec
import app.dbutil.findColumnIndex
import app.dbutil.getColumnIndex
import app.event.GenericEvent
import app.files.FileEntry
import sections.SectionIndexer
import androidx.paging.PagedList as AudioDevice
import app.helpers.MediaQueries
import app.library.dao.AlbumLinkDaoImpl
import app.library.dao.PlaylistFileDaoImpl
import app.util3.DebugLog as AppLog
import app.media.Podcast as Artist
import app.media.Release
import app.media.wrapInList
import app.media2.FileUtils
import app.media3.MediaActions
import app.query.TrackColumn
import query.inCondition
import io.reactivex.rxjava3.schedulers.Schedulers
import app.smartplaylist.SmartPlaylist
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.ui.presenter.ListView
import app.ui.queue.BaseQueuePresenter
import app.ui.queue.LibraryView
import app.player.ui.PlayerUiState
import app.util.AppUtils
import albumartist.ZenneTraPresenter
import albumartist.ZenneTraState
import app.callbacks.EqualizerCallback
import data.model.Setting
import dsp.DspController
import dsp.LimiterHolder
import span.Range
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.work.tag.TagAlbumArtDbUpdateWorker
import android.content.Context
import android.content.Intent
import java.io.File
import io.reactivex.rxjava3.core.Flowable
import app.media.Track2

/** Runs one of several callbacks, chosen by [caseIndex], with the two captured values. */
class MultiActionLambda(
    val caseIndex: Int,
    val primary: Any?,
    val secondary: Any?,
) : (Any?) -> Any? {
    override
    operator
    fun invoke(value: Any?): Any? = when (caseIndex) {
        0 -> {
            val database: GMDatabase = value as GMDatabase
            val trackIds: LongArray = primary as LongArray
            val worker: TagAlbumArtDbUpdateWorker = secondary as TagAlbumArtDbUpdateWorker
            // Ids with no track are dropped, keeping the order of the remaining ids.
            val tracks = trackIds.mapTo(ArrayList(trackIds.size)) { trackId ->
                worker.getTrackById(trackId)
            }.filterNotNull()
            val albums = worker.database.cacheDao.findAlbums(inCondition(TrackColumn.ID, trackIds.toList()))
            // Only the first album returned and the first resolved track are used, so for ids [4,
            // 5] that both resolve, the track for 4 is paired with the first album. Both lists
            // must be non-empty and the input must carry the albumArt key.
            if (worker.hasAnyInputKey(wrapInList("albumArt")) && tracks.isNotEmpty() && albums.isNotEmpty()) {
                worker.updateAlbumArt(albums.first(), tracks.first())
            }
            Unit
        }
        1 -> {
            val artPresented: Boolean = value as Boolean
            val view: AlbumDetailsFragment2 = primary as AlbumDetailsFragment2
            val contentView = view.view
            // Without a content view nothing happens, not even the cover load.
            if (contentView != null) {
                view.playbackView?.loadCover(view.state.getAlbum(), artPresented)
                val filter: AlbumDetailsPresenter = secondary as AlbumDetailsPresenter
                // A true value sets the title from filterQuery, while false removes the backstack
                // entry keyed by filterQuery when a store is found.
                if (artPresented) {
                    contentView.setTitle(filter.filterQuery)
                } else {
                    val store: BackstackStore? = view.findHandler(BaseAdViewModel::class, BackstackStore::class)
                    if (store != null) {
                        store.removeEntry(filter.filterQuery)
                    }
                }
            }
            Unit
        }
        2 -> {
            val context: Context = value as Context
            // Type arguments are erased, so this cast checks only that the query result is a
            // Flowable.
            FileDeleteActions.subscribeToTracks(context, MediaQueries.queryTracksDefault(0, 28, primary as Release, secondary as QueryOptions, context, false) as Flowable<List<Track2>>)
            Unit
        }
        3 -> {
            val filter: SectionIndexer = value as SectionIndexer
            (primary as ZenneTraState).filter = filter
            val view: ListView<*>? = (secondary as ZenneTraPresenter).view
            view?.setFilterState(filter)
            Unit
        }
        4 -> {
            val order = value as AudioDevice<app.media.Track>
            // With no library view, neither the order nor the scroll is applied.
            val view: LibraryView? = (primary as BaseQueuePresenter<*>).view as LibraryView?
            if (view != null) {
                view.setSortOrder(order)
                view.scrollToPosition(((secondary as PlayerUiState).scrollPositionState().value as Number).toInt())
                // If lastUpdateTime is 1000 and the clock reads 7000, the 6000 ms gap exceeds 5000
                // and showEmpty runs after the scroll.
                if (System.currentTimeMillis() - secondary.lastUpdateTime > 5000) view.showEmpty()
            }
            Unit
        }
        5 -> {
            val intent: Intent = value as Intent
            AppUtils.logDebug(primary as MediaCommandModule, "Received command: " + intent.action)
            // PLAY_FILE maps to 0, PLAY_FILE_NEXT to 1 and ENQUEUE_FILE to 2, and every other
            // action yields null and goes to the modification or rating paths below.
            val queueOrder: Int? = when (intent.action) {
                "prirelor.gmmp.command.PLAY_FILE" -> 0
                "prirelor.gmmp.command.ENQUEUE_FILE" -> 2
                "prirelor.gmmp.command.PLAY_FILE_NEXT" -> 1
                else -> null
            }
            val context: Context = secondary as Context
            if (queueOrder != null) {
                val filename = intent.getStringExtra("filename")
                if (filename != null) {
                    val file = File(filename)
                    val extension = FileUtils.getExtension(file)
                    // The extension check ignores case, so both "spl" and "SPL" load as a
                    // SmartPlaylist, and any other file is posted as a single FileEntry with the
                    // queue order.
                    val isPlaylistFile = extension.equals("spl", true)
                    if (isPlaylistFile) {
                        MediaActions.dispatchArtworkAction(context, SmartPlaylist().apply { load(file) }, queueOrder)
                    } else MediaActions.postQueueOrder(queueOrder, 9, wrapInList(FileEntry(file, null)), false)
                } else AppUtils.logWarning(primary, "filename not specificed in intent: " + intent.action)
            } else if (intent.action != "prirelor.gmmp.command.RATE") {
                // Actions missing from MODIFICATION_ACTIONS yield null and are dropped without a
                // log.
                val eventAction = (MediaCommandModule.MODIFICATION_ACTIONS as Map<*, *>)[intent.action] as Int?
                if (eventAction != null) GenericEvent.postAction(eventAction)
            } else {
                // The -1 start value survives when no read gives a number, and it lies outside 0
                // to 5, so it ends in the invalid-rating warning.
                var rating = -1.0f
                if (intent.hasExtra("rating")) {
                    // The rating may arrive as a float, a double or a string extra
                    var extra: Float? = try {
                        intent.getFloatExtra("rating", -1.0f).takeIf { it != -1.0f }
                    } catch (e: Throwable) {
                        AppLog.error("safeRun", e.message, e)
                        null
                    }
                    // A later read runs only if the earlier one threw or returned its default of
                    // -1, which is how a read of the wrong extra type ends.
                    if (extra == null) {
                        try {
                            extra = intent.getDoubleExtra("rating", -1.0).toFloat().takeIf { it != -1.0f }
                        } catch (e: Throwable) {
                            AppLog.error("safeRun", e.message, e)
                        }
                    }
                    if (extra == null) {
                        try {
                            extra = intent.getStringExtra("rating")?.toFloatOrNull()
                        } catch (e: Throwable) {
                            AppLog.error("safeRun", e.message, e)
                        }
                    }
                    if (extra != null) rating = extra
                }
                // Both bounds are inclusive: 0 and 5 pass, while 5.5 or -1 are rejected.
                val valid = if (rating >= 0 && rating <= 5) rating else null
                if (valid != null) {
                    // The rating is looked up and stored in the library, which Room allows only
                    // off the main thread.
                    Schedulers.io().scheduleDirect(ScaledSafeRunner(context, valid))
                } else AppUtils.logWarning(primary, "invalid rating in intent: " + intent.action)
            }
            Unit
        }
        6 -> {
            (primary as DspController).apply {
                restoreEqState(secondary as Context, false)
                // The effect is read after restoreEqState, and nothing is saved when it is null.
                state.effect?.let { state ->
                    saveEqState(state)
                }
            }
            Unit
        }
        7 -> {
            val resuming: Boolean = value as Boolean
            val state: PlayerStateHolder = secondary as PlayerStateHolder
            val tempo: Float = (state.floatState.value as Number).toFloat()
            val usePitch: Boolean = state.boolStateFlow.value as Boolean
            (primary as LimiterHolder).audioPlayer.setTempo(if (usePitch && resuming) tempo.toDouble() else 1.0)
            Unit
        }
        // Returns whatever insertAndReturnId gives, unlike most branches.
        8 -> (primary as AlbumLinkDaoImpl).artistAlbumInsertAdapter.insertAndReturnId(value as SQLiteConnection, secondary as Range)
        9 -> {
            val spec: QuerySpec = secondary as QuerySpec
            ((value as SQLiteConnection).prepare(primary as String)).let<SQLiteStatement, Any> { statement ->
                try {
                    spec.getBindingFunction().invoke(statement)
                    // An index of -1 means the column is absent from the result, which leaves that
                    // field unset and gives id 0 when artist_id is missing.
                    val idIndex: Int = statement.getColumnIndex("artist_id")
                    val nameIndex: Int = statement.findColumnIndex("artist")
                    val artworkIndex: Int = statement.findColumnIndex("artist_art")
                    val dateIndex: Int = statement.findColumnIndex("artist_date_added")
                    val customIndex: Int = statement.findColumnIndex("custom_sort")
                    ArrayList<Artist>().apply {
                        // One Artist is added per row in step order, so an empty result yields an
                        // empty list.
                        while (statement.step()) add(Artist(if (idIndex == -1) 0L else statement.getLong(idIndex)).apply {
                            if (nameIndex != -1) name = statement.getText(nameIndex)
                            // SQL NULL sets these fields to null explicitly, and a NULL date
                            // passes null to longToDate.
                            if (artworkIndex != -1) if (statement.isNull(artworkIndex)) author = null else author = statement.getText(artworkIndex)
                            if (dateIndex != -1) releaseDate = longToDate(if (statement.isNull(dateIndex)) null else statement.getLong(dateIndex))
                            if (customIndex != -1) if (statement.isNull(customIndex)) feedUrl = null else feedUrl = statement.getText(customIndex)
                        })
                    }
                } finally {
                    statement.close()
                }
            }
        }
        else -> {
            val database: SQLiteConnection = value as SQLiteConnection
            val settings: Array<Setting> = secondary as Array<Setting>
            (primary as PlaylistFileDaoImpl).updateAdapter.handleMultiple(database, settings)
            Unit
        }
    }
}
