/*
 * Bundles many unrelated callbacks into one Function1: invoke casts input, receiver and extra to
 * the types the chosen kind expects and runs that branch. Branches cover an album cover refresh,
 * media queries fed to file actions, database inserts and raw statements, delete and sleep-timer
 * dialogs, queue insertion and effect slider events. Side-effect branches return Unit, the insert
 * branches return the DAO result, and any kind not listed falls to the last branch. A value of the
 * wrong type throws ClassCastException at its cast.
 */
package app.album.details

import android.content.Context
import app.action.SleepTimerOption
import app.actions.FileDeleteActions
import app.records.IdLabelEntry as Album
import app.library.dao.ArtistMbidDao
import app.library.dao.TrackDao
import app.library.dao.TrackLinkDao2
import app.filter.MediaFilter as EntityInsertAdapter
import androidx.sqlite.SQLiteConnection
import app.effects.EffectsFragment
import effectitems.LimiterReleaseItem
import app.event.GenericEvent
import app.files.LocalFile
import app.helpers.MediaQueries
import span.ArtistLink as ArtistTrackJoin
import app.media.Artist
import app.media.Episode
import app.media.MediaFiles
import app.media.Playable
import app.media.Release
import app.media.Track2
import app.queue4.QueueManager
import com.jakewharton.rxbinding4.widget.SeekBarChangeEvent as ChangeEvent
import com.jakewharton.rxbinding4.widget.SeekBarProgressChangeEvent as SeekEvent
import app.dispatch.SleepTimerParams
import data.model.Track2 as TrackEntity
import app.settings.items.DualRangeItem
import app.settings.items.LinearRangeItem
import com.afollestad.materialdialogs.MaterialDialog
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.effect.view.EffectLimiterEntryView
import prirelor.gmmp.ui.shared.view.SleepTimerView
import java.io.File

// `kind` selects which of the bundled callbacks runs; `receiver` and `extra` are its captured values.
class DelegatingLambda(val kind: Int, val receiver: Any?, val extra: Any?) : Function1<Any?, Any?> {
    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                // An empty list yields null and skips the update; the current album is compared
                // only once an incoming release exists.
                val album = (input as List<*>).firstOrNull() as Release?
                if (album != null && album.coverUrl != (receiver as AlbumDetailsPresenter).getAlbum().coverUrl) {
                    receiver.getAlbum().coverUrl = album.coverUrl
                    // `!= false` also passes when playbackView is null, in which case the safe
                    // call below does nothing.
                    if ((extra as AlbumDetailsFragment2).playbackView?.isFabVisible() != false) {
                        extra.playbackView?.loadCover(receiver.getAlbum(), true)
                    }
                }
                return Unit
            }
            1 -> {
                val ctx = input as Context
                val req = MediaQueries.`queryArtists$default`(receiver as Episode, ctx, extra as EntityInsertAdapter, 28)
                FileDeleteActions.subscribeToTracks(ctx, req as io.reactivex.rxjava3.core.Flowable<List<Track2>>)
                return Unit
            }
            2 -> {
                val ctx = input as Context
                val requests = (receiver as ArrayList<*>).map { f -> MediaQueries.`queryPlaylists$default`(f as Artist, ctx, extra as EntityInsertAdapter, 28) }
                FileDeleteActions.zipAndSubscribe(ctx, ArrayList(requests))
                return Unit
            }
            3 -> {
                val db = input as SQLiteConnection
                return (receiver as ArtistMbidDao).__insertAdapterOfIdLabelEntry.insertAndReturnId(db, extra as Album)
            }
            4 -> {
                val db = input as SQLiteConnection
                val extraArgs = extra as List<Number>
                val sql = receiver as String

                // Parameters are bound from index 1 in list order, each truncated by toLong, so a
                // value of 2.7 binds as 2; the statement runs one step and is closed in finally
                // even if binding or stepping throws.
                val statement = db.prepare(sql)
                try {
                    var index = 1
                    for (arg in extraArgs) {
                        statement.bindLong(index, arg.toLong())
                        index++
                    }
                    statement.step()
                } finally {
                    statement.close()
                }
                return Unit
            }
            5 -> {
                val db = input as SQLiteConnection
                (receiver as TrackDao).updateAdapter.insert(db, extra as Array<out TrackEntity>)
                return Unit
            }
            6 -> {
                val db = input as SQLiteConnection
                return (receiver as TrackLinkDao2).artistTrackInsert.insert(db, extra as ArtistTrackJoin)
            }
            7 -> {
                val dialog = input as MaterialDialog
                val file = File((receiver as Playable).path)
                // A path with no parent directory, such as a bare file name, yields null and no
                // confirmation is shown.
                val parent = file.parentFile
                if (parent != null) {
                    val parentFileList = listOf(LocalFile(parent, null))
                    FileDeleteActions.showDeleteConfirmation(extra as Context, parentFileList)
                }
                return Unit
            }
            8 -> {
                val dialog = input as MaterialDialog
                val time = (extra as SleepTimerView).time
                (receiver as SleepTimerOption).initialTime = time
                GenericEvent.postData(300, SleepTimerParams(extra.time, extra.finishPlaying))
                return Unit
            }
            9 -> {
                val db = input as GMDatabase
                val items = receiver as List<*>
                val info = extra as QueueManager
                val dbItems = items.map {
                    // queueSize is raised before each item is built, so positions continue after
                    // the existing queue: with size 5 and two items, they get 6 and 7 and the size
                    // ends at 7. All rows go to insertAll in one call.
                    info.queueSize++
                    val id = (it as Playable).getId()
                    info.createItem(info.queueSize, info.queueSize, id)
                }
                info.queueDao.insertAll(ArrayList(dbItems))
                return Unit
            }
            10 -> {
                val event = input as ChangeEvent
                // Only progress changes are applied; other seek bar events, and a fragment without
                // a viewModel, leave the effect untouched.
                if (event is SeekEvent) {
                    val renderer = receiver as DualRangeItem
                    val fragment = extra as EffectsFragment
                    val root = fragment.viewModel
                    if (root != null) {
                        val progress = event.view.getProgress()
                        val range = renderer.highRange
                        // The slider position maps linearly into the range: progress 4 with step
                        // 10 and offset 50 sets 90.
                        root.setEffectValue(LimiterReleaseItem, progress * range.step + range.offset)
                    }
                }
                return Unit
            }
            else -> {
                val event = input as ChangeEvent
                return EffectLimiterEntryView.updateAttackText(receiver as EffectLimiterEntryView, extra as LinearRangeItem, event)
            }
        }
    }
}
