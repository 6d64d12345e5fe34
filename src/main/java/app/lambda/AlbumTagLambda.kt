/*
 * Runs one of eight single-argument callbacks, chosen by caseIndex. Each branch casts the
 * invocation value and the two captured values to the types it needs, so a mismatched pairing
 * fails at its first cast with a ClassCastException. Branch 0 resolves track ids and pushes tag
 * changes through the worker. Branches 1 and else store a section filter and pass it to a view.
 * Branch 2 queries tracks per release for zipAndSubscribe, branches 3 and 4 refresh or reset
 * metadata models, and branch 6 starts file observation. Only branch 5 returns a real value, the
 * id from insertAndReturnId.
 */
package app.lambda

import app.query.TrackColumn
import query.inCondition
import app.helpers.MediaQueries
import app.actions.FileDeleteActions
import app.util.AppUtils
import app.widgets.ListItem
import app.ui.presenter.ListView
import app.ui.presenter.ListPresenter
import app.ui.presenter.BaseDataSource
import app.ui.queue.BaseQueuePresenter
import app.genres.GenreListConfig
import app.genres.GenreListPresenter
import app.galnetix.GridViewModel
import album2.ComposerState
import album2.ComposerViewModel
import app.filter.MediaFilter as QueryOptions
import sections.SectionIndexer
import app.library.dao.AlbumLinkDaoImpl
import app.media.Release
import androidx.sqlite.SQLiteConnection
import span.Bounds
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.work.tag.TagAlbumDbUpdateWorker
import android.content.Context
import androidx.lifecycle.LifecycleOwner

/** Runs one of several callbacks, chosen by [caseIndex], with the two captured values. */
class AlbumTagLambda(
    val caseIndex: Int,
    val primary: Any?,
    val secondary: Any?,
) : (Any?) -> Any? {
    override
    operator
    /**
     * Any index outside 0 to 6, negatives included, falls to the else branch.
     */
    fun invoke(value: Any?): Any? = when (caseIndex) {
        0 -> {
            val database: GMDatabase = value as GMDatabase
            val trackIds: LongArray = primary as LongArray
            val worker: TagAlbumDbUpdateWorker = secondary as TagAlbumDbUpdateWorker
            // Ids are looked up one at a time, and those with no track are dropped, so for ids [3,
            // 7, 9] with 7 missing, tracks holds two entries in id order.
            val tracks = trackIds.mapTo(ArrayList(trackIds.size)) { trackId ->
                worker.getTrackById(trackId)
            }.filterNotNullTo(ArrayList())
            // Albums are matched against every requested id, whether or not that id's track lookup
            // succeeded.
            val albums = worker.database.cacheDao.findAlbums(inCondition(TrackColumn.ID, trackIds.toList()))
            // Genre and artist updates need at least one resolved track, and the artist update
            // also receives the albums.
            if (tracks.isNotEmpty()) {
                worker.updateGenres(tracks)
                worker.updateArtists(tracks, albums)
            }
            if (albums.isNotEmpty()) {
                worker.updateAlbumArtists(albums)
                // Album rows are rewritten only when the worker's input carries at least one of
                // these three keys, while album artists are updated for any found album.
                if (worker.hasAnyInputKey(listOf("album", "year", "albumSort"))) worker.updateAlbums(albums)
            }
            Unit
        }
        1 -> {
            val filter: SectionIndexer = value as SectionIndexer
            (primary as GenreListConfig as BaseDataSource<*>).filter = filter
            val view: ListView<*>? = (secondary as GenreListPresenter).view
            // With no view, only the stored filter changes.
            view?.setFilterState(filter)
            Unit
        }
        2 -> {
            val context: Context = value as Context
            val releases: ArrayList<Release> = primary as ArrayList<Release>
            // One query runs per release, and the results go to zipAndSubscribe in release order,
            // so an empty release list passes an empty list.
            val tracks = releases.mapTo(ArrayList()) { album: Release ->
                MediaQueries.queryTracksDefault(0, 28, album, secondary as QueryOptions, context, false)
            }
            FileDeleteActions.zipAndSubscribe(context, tracks)
            Unit
        }
        3 -> {
            val metaData: String = value as String
            // Empty or whitespace-only text counts as no metadata.
            val noMetadata: Boolean = metaData.isBlank()
            (primary as BaseQueuePresenter<*>).apply {
                if (!noMetadata) {
                    // The dirty flag is set even when the lines turn out unchanged, so a later
                    // blank value still triggers the reset branch.
                    queueState.metadataDirty = true
                    val lastLine: ListItem = ListItem(8).apply { parseLines(metaData, false) }
                    // A missing entry for the current key compares as null, which forces an
                    // update.
                    if (lastLine != queueState.linesByKey.get(queueState.keyState.currentValueState().value)?.getOrNull(0)) {
                        AppUtils.logDebug(this@apply, "Updating metadata lines model")
                        setDefaultQueue(lastLine, ListItem(8).apply { parseLines(metaData, true) })
                        notifyCurrentItems()
                        reloadQueue(true)
                    }
                } else if (queueState.metadataDirty) {
                    queueState.metadataDirty = false
                    AppUtils.logDebug(this@apply, "Resetting metadata lines model")
                    restoreQueue()
                    notifyCurrentItems()
                    reloadQueue(true)
                }
                // Runs on every call, whichever branch was taken.
                observeQueue()
            }
            Unit
        }
        4 -> {
            val metaData: String = value as String
            val noMetadata: Boolean = metaData.isBlank()
            val owner = secondary as LifecycleOwner
            (primary as ListPresenter<*, *>).apply {
                if (!noMetadata) {
                    getViewModel().dirty = true
                    val groups = createMetadataModels(metaData)
                    // Needs createMetadataModels to return at least one group, whose first entry
                    // is compared with the first group stored for the current view mode.
                    if (groups[0] != getViewModel().groups.get(getViewModel().viewModeState.viewMode().value)?.getOrNull(0)) {
                        AppUtils.logDebug(this@apply, "Updating metadata lines model")
                        showMetadata(groups)
                        refreshCurrentItem()
                        clearState()
                    }
                } else if (getViewModel().dirty) {
                    getViewModel().dirty = false
                    AppUtils.logDebug(this@apply, "Resetting metadata lines model")
                    prepareLoad()
                    refreshCurrentItem()
                    clearState()
                }
                // Runs on every call with the captured owner.
                subscribeToTransition(owner)
            }
            Unit
        }
        5 -> (primary as AlbumLinkDaoImpl).composerAlbumInsertAdapter.insertAndReturnId(value as SQLiteConnection, secondary as Bounds)
        6 -> {
            (primary as GridViewModel).observeFiles(secondary as LifecycleOwner)
            Unit
        }
        else -> {
            val filter: SectionIndexer = value as SectionIndexer
            (primary as ComposerState).filter = filter
            val view: ListView<*>? = (secondary as ComposerViewModel).view
            view?.setFilterState(filter)
            Unit
        }
    }
}
