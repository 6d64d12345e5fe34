/*
 * Runs one of several callbacks picked by callbackType, which is fixed at construction. Each
 * branch casts the three untyped constructor values and the invoke argument to the types it needs,
 * so a mismatch fails with ClassCastException. Types 0, 1 and any other value outside 0 to 3
 * forward a list position to GestureController.GestureHelper.applyGesturesFull with a fixed
 * gesture key. Type 2 passes a RatingBar's rating to a rating dialog callback, and type 3 writes a
 * scanner job's ingest cache into the database; every branch returns Unit.
 */
package app.folderbrowser

import android.widget.RatingBar
import app.viewmodel.BaseAdViewModel as Behavior
import app.bottomnav2.BottomNavFragment
import app.bottomnav2.BottomNavState
import app.bottomnav2.FragmentHost
import app.event.ShowRatingDialogEvent as RatingDialogCallback
import app.gesture.GestureBinder
import app.player3.GestureController
import app.library.link.LibraryLinker
import app.player3.GestureController as ListGestureState
import app.player3.ContextProvider as ListHostView
import app.ui.presenter.ListPresenter
import app.logging.logDebug
import app.query.TrackColumn as NamedField
import app.coroutine.MediaUtils as Where
import app.scanner2.ScanSettings as ScanMonitor
import app.scanner.ScannerJobData
import app.ui.base.ScreenHost
import app.helpers.LogTagged as Loggable
import prirelor.gmmp.data.database.GMDatabase
import com.afollestad.materialdialogs.MaterialDialog

class ActionCallback(
        private val gestureContext: Any,
        private val param: Loggable,
        private val gestureHost: Any,
        private val callbackType: Int
): (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (callbackType) {
            0 -> {
                // p1 is the adapter position of the touched row, and the binder is looked up from
                // the fragment before the gesture is applied.
                val position = p1 as Int
                (param as FolderFragment).let { fragment ->
                    val binder = fragment.findHandler(Behavior::class, GestureBinder::class) as GestureBinder
                    GestureController.GestureHelper.applyGesturesFull(gestureContext as FolderBrowserPresenter,
                            fragment.context, gestureHost as AlbumListView,
                            binder,
                            "swipe_up_1", position)
                }
            }
            1 -> {
                val position = p1 as Int
                (param as BottomNavFragment).let { fragment ->
                    val binder = fragment.findHandler(Behavior::class, GestureBinder::class) as GestureBinder
                    GestureController.GestureHelper.applyGesturesFull(gestureContext as BottomNavState,
                            fragment.context, gestureHost as FragmentHost,
                            binder,
                            "tap_double_1", position)
                }
            }
            2 -> {
                val dialog = p1 as MaterialDialog
                val callback = gestureContext as RatingDialogCallback
                // The rating is read when the callback fires, so it reflects the bar at that
                // moment and not at construction.
                val rating = (gestureHost as RatingBar).rating
                callback.positiveCallback(param as android.content.Context, rating)
            }
            3 -> {
                val database = p1 as GMDatabase
                val jobData = gestureContext as ScannerJobData
                // Each cache entry pairs an album key with its scanned tracks. Entries are written
                // in order: the album first, then its tracks, then the composer, artist and genre
                // links.
                jobData.ingestCache.map { (key, value) ->
                    val linker = param as LibraryLinker
                    val db = linker.database
                    val trackDao = db.trackDao()
                    // An id of 0 marks an album with no row yet. The id returned by insert is
                    // stored back on the key, e.g. 0 becomes 42, so every track below is written
                    // against 42.
                    if (key.id == 0L) {
                        key.id = db.albumDao().insert(key)
                    }
                    // Only filenames present in lastUpdatedMap are looked up by URI. Other tracks
                    // skip the query and are paired with null, which marks them as new.
                    val matched = value.map { track ->
                        if (jobData.lastUpdatedMap.containsKey(track.filename)) {
                            Pair(track, trackDao.getTracks(Where.equalsCondition(NamedField.URI, track.filename)).firstOrNull())
                        } else {
                            Pair(track, null)
                        }
                    }
                    // Example: three scanned tracks where one matched an existing row give two new
                    // tracks and one update, built from the scanned data and that row.
                    val newTracks = matched.filter { it.second == null }.map { it.first }
                    val updatedTracks = matched.filter { it.second != null }.map { (track, existing) ->
                        Pair(track, track.toTrack(key.id, existing))
                    }
                    val monitor = gestureHost as ScanMonitor
                    if (newTracks.isNotEmpty()) {
                        val insertedTracks = newTracks.map { track ->
                            val entity = track.toTrackNew(key.id)
                            // The generated row id is stored as songId before linking, so the link
                            // calls see the stored id.
                            entity.songId = db.trackDao().insertTrack(entity)
                            Pair(track, entity)
                        }
                        // Linking starts only after every insert for this album is done. The false
                        // flag here and true in the update path is the only difference between the
                        // two sets of calls.
                        linker.linkComposers(key, ArrayList(insertedTracks), false, monitor)
                        linker.linkArtists(key, ArrayList(insertedTracks), false, monitor)
                        linker.linkGenres(key, ArrayList(insertedTracks), false, monitor)
                    }
                    if (updatedTracks.isNotEmpty()) {
                        linker.logDebug("Updating " + updatedTracks.size + " tracks in database")
                        db.trackDao().updateTracks(updatedTracks.map { it.second })
                        linker.linkComposers(key, ArrayList(updatedTracks), true, monitor)
                        linker.linkArtists(key, ArrayList(updatedTracks), true, monitor)
                        linker.linkGenres(key, ArrayList(updatedTracks), true, monitor)
                    }
                }
            }
            else -> {
                val position = p1 as Int
                (param as ListPresenter<*, *>).let { presenter ->
                    val binder = presenter.findHandler(Behavior::class, GestureBinder::class) as GestureBinder
                    GestureController.GestureHelper.applyGesturesFull(gestureContext as ListGestureState,
                            presenter.context, gestureHost as ListHostView,
                            binder,
                            "tap_double_1", position)
                }
            }
        }
        return Unit
    }
}
