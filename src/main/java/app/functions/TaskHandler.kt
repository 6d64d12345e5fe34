/*
 * Dispatches one-argument callbacks by an integer kind: each kind casts the captured target and
 * extra objects to its own types before acting on arg. The branches cover a preference observable,
 * pager entry rebuilding, list and filter state updates, a database read and insert, and audio
 * tempo and buffer settings. Kinds 0, 8 and 9 return an observable, a list of releases or the
 * insert result, and the other kinds return Unit. The secondary constructor fixes kind 1, pairing
 * a pager host with a callback that runs only when the pager's entries change. Any kind outside 0
 * to 10 updates track-list state and its view.
 */
package app.functions

import app.actions.FileDeleteActions
import app.adapter.AlbumListPresenter
import app.adapter.AlbumListState
import android.content.Context
import kotlin.jvm.functions.Function1 as BindingFunction
import app.cast2.CastPlayer2
import com.afollestad.materialdialogs.MaterialDialog
import app.norrolix.LibraryViewRegistry as Converters
import app.norrolix.ResourceEncoder as DateConverter
import app.norrolix.LibraryView
import com.google.gson.Gson
import app.library.dao.PlaylistFileDaoImpl
import dsp.LimiterHolder
import dsp.TempoState
import app.event.MetadataLineDialogEvent as MetadataEvent
import sections.SectionIndexer as ListFilter
import prirelor.gmmp.audioengine.AudioPlayer
import prirelor.gmmp.ui.shared.view.MetadataCreatorLineView
import app.helpers.MediaQueries.queryGenresDefault as resolveFolder
import app.ui.presenter.ListPresenter
import app.selection.PathLoader as ScrollableListView
import app.media.Folder
import app.media.Release
import app.media.Track2 as Track
import data.model.Setting
import optional.Preference
import optional.PreferenceStore
import ui.pager.PagerHost
import app.gallery2.TrackListState
import app.gallery2.TrackListViewModel
import app.ui.tracklist.MetadataPresenter
import app.ui.tracklist.ViewSelectPresenter
import app.ui.tracklist.ListItemEntry
import io.reactivex.rxjava3.schedulers.Schedulers
import androidx.sqlite.SQLiteConnection
import androidx.room.RoomRawQuery
import androidx.room.util.getColumnIndex
import app.filter.MediaFilter
import androidx.lifecycle.LifecycleOwner

class TaskHandler(
        @JvmField val kind: Int, @JvmField val target: Any?, @JvmField val extra: Any?) : (Any?) -> Any? {
    constructor(pager: PagerHost, callback: () -> Any?) :
            this(1, pager, callback)

    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                arg as PreferenceStore

                // Kind 0 prefixes the target name, so a target of "primary" reads the key
                // "ate_attribute.primary", with 0 passed as the first getInteger argument.
                val key = "ate_attribute." + (target as String)

                // Both subscription and observation use the computation scheduler, so the mapping
                // step runs off the main thread.
                arg.getInteger(0, key).asObservable()
                        .subscribeOn(Schedulers.computation())
                        .observeOn(Schedulers.computation())
                        .map(Aesthetic.AttributeMapper(extra as Aesthetic, key))
            }

            1 -> {
                arg as String

                // Kind 1 decodes arg as JSON into LibraryView objects, using Gson with the
                // registry's list type token.
                val klass = Gson().fromJson<List<LibraryView>>(arg, Converters.listViewType) as List<LibraryView>

                val pager = target as PagerHost
                val newEntries = PagerHost.PagerHostHelper.createEntries(klass, pager.saveState())

                pager.pagerState.apply {
                    // Entries are replaced only when the count differs or some position has a
                    // different fragment class or name; for example, old [A,B] against new [A,C]
                    // differs at index 1, so the list is swapped and extra is invoked.
                    if (viewPagerEntries.size != newEntries.size ||
                            viewPagerEntries.zip(newEntries).firstOrNull { (old, new) ->
                                old.fragClass != new.fragClass || old.fragName != new.fragName
                            } != null) {
                        viewPagerEntries = newEntries
                        (extra as Function0<*>).invoke()
                    }
                }
                Unit
            }

            2 -> {
                // Kind 2 stores the same indexer, possibly null, in the state and pushes it to the
                // view; when no view is attached, only the state changes.
                val sectionIndexer = arg as ListFilter?
                (target as AlbumListState).filter = sectionIndexer

                @Suppress("UNCHECKED_CAST")
                (extra as AlbumListPresenter).view?.setFilterState(sectionIndexer)
                Unit
            }

            3 -> {
                val ctx = arg as Context

                // Kind 3 resolves each folder in target with the context, the extra filter and the
                // constant 28, then passes the collected list to zipAndSubscribe.
                val list = (target as ArrayList<*>).mapTo(ArrayList()) {
                    resolveFolder(it as Folder, ctx, extra as MediaFilter, 28)
                }
                FileDeleteActions.zipAndSubscribe(ctx, list)
                Unit
            }

            4 -> {
                // Kind 4 only casts the dialog argument; it hands the line built by the extra view
                // to the event's onCreated callback.
                arg as MaterialDialog

                (target as MetadataEvent).onCreated.invoke((extra as MetadataCreatorLineView).buildLine())
                Unit
            }

            5 -> {
                arg as Boolean

                val clocksPair = extra as TempoState

                // The tempo is the stored stretch factor only when arg and the stored enable flag
                // are both true, otherwise 1.0; for example, true, true and 1.25 gives 1.25, while
                // arg false gives 1.0.
                val isTimeStretchEnabled = (clocksPair.boolState.value as Boolean)
                val timeStretch = (clocksPair.floatState.value as Number).toFloat()

                (target as LimiterHolder).audioPlayer.setTempo(if (arg && isTimeStretchEnabled)
                    timeStretch.toDouble()
                else
                    1.0)
                Unit
            }

            6 -> {
                arg as Int

                (target as ListPresenter<*, *>).let {
                    // The Int argument is cast but never used; the current item is refreshed
                    // before onStart receives the extra lifecycle owner.
                    it.refreshCurrentItem()

                    it.onStart(extra as LifecycleOwner)
                }
                Unit
            }

            7 -> {
                // Kind 7 copies arg into a new ArrayList, so later changes to the caller's list do
                // not reach pendingItems, and then refreshes the metadata view.
                val list = ArrayList(arg as List<ListItemEntry>)

                (target as ViewSelectPresenter).pendingItems = list

                (extra as MetadataPresenter).refreshView()
                Unit
            }

            8 -> {
                val query = extra as RoomRawQuery
                // Kind 8 prepares target as SQL on the given connection, binds the arguments
                // through the query's binding function, and maps each row to a Release.
                val statement = (arg as SQLiteConnection).prepare(target as String)

                try {
                    query.getBindingFunction().invoke(statement)

                    // Each column index is looked up once; -1 means the query did not select that
                    // column, and the matching Release field is then left unset.
                    val albumIdIndex = getColumnIndex(statement, "album_id")
                    val albumIndex = getColumnIndex(statement, "album")
                    val albumSortIndex = getColumnIndex(statement, "album_sort")
                    val artistIndex = getColumnIndex(statement, "artist")
                    val albumArtistIndex = getColumnIndex(statement, "albumartist")
                    val coverUrlIndex = getColumnIndex(statement, "album_art")
                    val albumYearIndex = getColumnIndex(statement, "album_year")
                    val releaseDateIndex = getColumnIndex(statement, "album_date_added")
                    val customSortIndex = getColumnIndex(statement, "custom_sort")

                    val items = ArrayList<Release>()

                    while (statement.step()) {
                        // Without an album_id column, every release gets id 0.
                        val albumId = if (albumIdIndex == -1) 0L else statement.getLong(albumIdIndex)

                        var album = Release(albumId)

                        if (albumIndex != -1)
                            album.name = statement.getText(albumIndex)

                        if (albumSortIndex != -1)
                            album.sortName = statement.getText(albumSortIndex)

                        if (artistIndex != -1)
                            album.subtitle = if (statement.isNull(artistIndex)) null else statement.getText(artistIndex)

                        if (albumArtistIndex != -1)
                            album.artistName = if (statement.isNull(albumArtistIndex)) null else statement.getText(albumArtistIndex)

                        if (coverUrlIndex != -1)
                            album.coverUrl = if (statement.isNull(coverUrlIndex)) null else statement.getText(coverUrlIndex)

                        if (albumYearIndex != -1)
                            album.year = statement.getLong(albumYearIndex).toInt()

                        if (releaseDateIndex != -1)
                            // A null timestamp is passed through to the converter as null.
                            album.releaseDate = DateConverter.fromTimestamp(
                                    if (statement.isNull(releaseDateIndex)) null else statement.getLong(releaseDateIndex))

                        if (customSortIndex != -1)
                            album.label = if (statement.isNull(customSortIndex)) null else statement.getText(customSortIndex)

                        items += album
                    }

                    items
                } finally {
                    // The statement is closed in finally, so it is released whether the binding
                    // and stepping succeed or throw.
                    statement.close()
                }
            }

            9 -> {
                val connection = arg as SQLiteConnection

                (target as PlaylistFileDaoImpl)
                        .insertionAdapter
                        .insertAndReturnId(connection, extra as Setting)
            }

            10 -> {
                arg as Int?

                (extra as CastPlayer2).let {
                    // Buffer size chosen by the stored preference value
                    val sampleRate = when (((it.durationState.value as Preference<*>).value as Number).toInt()) {
                        // Preference values 1 to 5 map to 32, 44, 108, 512 or 1024, and any other
                        // value, 0 included, falls back to 44; the Int arg is never read.
                        1 -> 32
                        2 -> 44
                        3 -> 108
                        4 -> 512
                        5 -> 1024
                        else -> 44
                    }

                    (target as AudioPlayer).setBufferSize(40, sampleRate)
                }
                Unit
            }

            else -> {
                // The default kind takes a triple of new items, a filter and a position; the
                // position may be any Number and is truncated to Int.
                val (newItems, newFilter, position) = arg as Triple<*, *, *>
                val index = (position as Number).toInt()

                @Suppress("UNCHECKED_CAST")
                (target as TrackListState).apply {
                    items = newItems as List<Track>
                    filter = newFilter as ListFilter?
                }

                @Suppress("UNCHECKED_CAST")
                (extra as TrackListViewModel).view?.let { view ->
                    view.setFilterState(newFilter as ListFilter?)

                    (view as ScrollableListView).onItemChanged(index)
                }
                Unit
            }
        }
    }
}
