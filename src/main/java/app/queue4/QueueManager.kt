/*
 * Keeps the playback queue in a database table that has two orderings, the plain queue_position
 * and queue_shuffle_position; isShuffle decides which one position, loadTrack and shiftPositions
 * use. The current position and the shuffle flag live in lazily built Preference2 values, and
 * queueSize is an in-memory count. shuffleQueue and unshuffleQueue rewrite the rows and the
 * position together so the same track stays current when the mode switches.
 */
package app.queue4

import app.common.AppUtils
import app.folderbrowser.DefaultPrefsThird as IntStateProvider
import app.ui.preferences.PreferenceSupplier as BooleanStateProvider
import optional.Preference2
import android.content.Context
import app.album.details.DelegatingLambda
import app.coroutine.MediaUtils
import app.dispatch2.ActionDispatcher
import app.helpers.LogTagged
import app.helpers.ObservableUtils
import app.library.dao.QueueDao
import app.media.Playable
import app.media.Track
import app.query.AlbumColumn
import app.query.ArtistSearchColumn
import app.query.NamedField
import query.QueryBuilder
import query.QueryParams
import app.query.TrackColumn
import app.util3.DebugLog
import data.model.QueueItem
import prirelor.gmmp.data.database.GMDatabase
import java.util.Collections
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class QueueManager(val context: Context) : LogTagged {
    /**
     * Positions are 1-based here: reset sets 1, and shuffleQueue takes the current item from list
     * index position - 1.
     */
    var position: Int
      get() = currentPosition.value.value
      set(position) {
        currentPosition.value.value = position
      }

    val isShuffle: Boolean
      get() = shuffleSetting.value

    val shuffleSetting
      get() = shuffleState.value

    /**
     * enqueue raises this and reset zeroes it; while it is 0, shuffleQueue and unshuffleQueue only
     * flip the flag.
     */
    var queueSize: Int = 0
    /**
     * Built on first access to position or isShuffle; the cast to Preference2 is unchecked.
     */
    val currentPosition: Lazy<Preference2<Int>> = lazy { IntStateProvider(13).invoke() as Preference2<Int> }
    val shuffleState: Lazy<Preference2<Boolean>> = lazy { BooleanStateProvider(13).invoke() as Preference2<Boolean> }
    val database: GMDatabase
    val queueDao: QueueDao

    init {
      this.database = GMDatabase.getInstance(context.applicationContext)
      this.queueDao = this.database.getBookmarkDao()
      // The DAO settings stream is subscribed on the io scheduler and delivered on the main thread
      // to an ActionDispatcher bound to this manager.
      ObservableUtils.subscribeSink(
            this.queueDao.getSettings().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()), ActionDispatcher(this, 12)
         )
    }

    // Moves every entry at or after fromPosition by amount, in the order that is currently active
    fun shiftPositions(amount: Int, fromPosition: Int) {
      // Opens the shared database on demand if no instance exists yet.
      val db = GMDatabase.getInstance(context.applicationContext)

      // Raw SQL on the writable database, bypassing the DAO.
      val writableDb = db.openHelper.writableDatabase
      val builder: StringBuilder
      val condition: String
      if (this.isShuffle) {
         builder = StringBuilder("Update queue_table set queue_shuffle_position=queue_shuffle_position+")
         builder.append(amount)
         condition = " where queue_shuffle_position>="
      } else {
         builder = StringBuilder("Update queue_table set queue_position=queue_position+")
         builder.append(amount)
         condition = " where queue_position>="
      }

      // Example: amount 2, fromPosition 5, not shuffled gives "Update queue_table set
      // queue_position=queue_position+2 where queue_position>=5"; a negative amount yields "+-1",
      // which SQL reads as subtracting.
      writableDb.execSQL(builder.append(condition).append(fromPosition).toString())
   }

   fun shuffleQueue() {
      if (!this.isShuffle) {
         if (this.queueSize > 0) {
            val items = this.queueDao.loadQueue()
            // Sorting by plain position makes list index position - 1 point at the current track.
            items.sortBy { it.position }

            // The current item stays first, the rest are shuffled behind it
            val current = items.removeAt(this.position - 1)
            Collections.shuffle(items)
            items.add(0, current)
            // Example: four items with the current one at position 3; it gets shuffle position 1
            // and the other three get 2 to 4 in random order. The mapIndexed result is discarded
            // and runs only for the assignment.
            items.mapIndexed { index, item -> item.shufflePosition = index + 1 }

            // The current track now sits first in shuffle order.
            this.position = 1
            this.queueDao.updateAll(items)
         }

         // The flag is set even when the queue is empty.
         this.shuffleSetting.value = true
      }
   }

   fun unshuffleQueue() {
      if (this.isShuffle) {
         if (this.queueSize > 0) {
            val items = this.queueDao.loadQueue()
            // Sorting by shuffle position makes index position - 1 point at the current track in
            // shuffle order.
            items.sortBy { it.shufflePosition }

            val current = items[this.position - 1]
            // -1 is the same shuffle value createItem gives items outside shuffle mode.
            items.map { it.shufflePosition = -1 }

            // Example: the track at shuffle position 1 with plain position 3 leaves position at 3.
            this.position = current.position
            this.queueDao.updateAll(items)
         }

         this.shuffleSetting.value = false
      }
   }

   /**
    * Commits only when block returns normally; an exception is logged and rethrown, and
    * endTransaction runs in every case.
    */
   fun runInTransaction(block: () -> Unit) {
      val db = this.database
      db.beginTransaction()
      try {
         block()
         db.setTransactionSuccessful()
      } catch (e: Exception) {
         DebugLog.logException("GMDatabase", e)
         throw e
      } finally {
         db.endTransaction()
      }
   }

   /**
    * Restores position 1 and plain order, then invalidates the DAO and zeroes the in-memory count.
    */
   fun reset() {
      this.position = 1
      this.shuffleSetting.value = false
      this.queueDao.invalidate()
      this.queueSize = 0
   }

   // In shuffle mode the index is the shuffle position, otherwise it is the plain position
   fun createItem(index: Int, basePosition: Int, songId: Long): QueueItem {
      // In shuffle mode basePosition becomes the plain position and index the shuffle position;
      // otherwise index is the plain position and the shuffle value is -1. enqueue passes the new
      // queue size for both.
      return if (this.isShuffle) {
         QueueItem(basePosition, songId, index)
      } else {
         QueueItem(index, songId, -1)
      }
   }

   fun resolveNextIndex(): Int {
      var removedCount = 0
      // The current track is read before the cleanup so it can be found again afterwards by its
      // path.
      val current = this.loadTrack(this.position, null)
      this.database.runInTransaction(Runnable {
         removedCount = this.queueDao.getQueueCount() // the DAO method that drops duplicate and missing rows
      })
      if (current != null) {
         val query = QueryBuilder.queueQuery(
            QueryParams(
               emptyList(),
               MediaUtils.andOf(MediaUtils.equalsCondition(TrackColumn.URI, current.path)),
               limit = 1
            )
         )
         var newPosition: Int? = null
         val match = this.queueDao.getSongs(query).firstOrNull()
         // With no match the -1 fallback leaves position unchanged.
         val matchPosition = match?.effectiveTrackNo ?: -1

         if (matchPosition != -1) {
            newPosition = matchPosition
         }

         if (newPosition != null) {
            this.position = newPosition
         }
      }

      // Returns the value from getQueueCount, not a position.
      return removedCount
   }

   fun enqueue(playable: Playable) {
      // The count is raised first, so with 3 items the new one lands at slot 4 in the active
      // ordering.
      this.queueSize += 1
      val id = playable.getId()
      val size = this.queueSize
      val item = this.createItem(size, size, id)
      this.queueDao.insert(item)
   }

   fun enqueueAll(playables: List<Playable>) {
      val transaction = DelegatingLambda(9, playables, this)
      // The whole list is added inside one Room transaction run by AppUtils.
      AppUtils.runInRoomTransaction(this.database, transaction)
   }

   fun loadCurrent(): Track? {
      return this.loadTrack(this.position, null)
   }

   fun loadNext(): Track? {
      // Reads the next slot in whichever ordering is active.
      return this.loadTrack(this.position + 1, null)
   }

   // Falls back to the default column set when the requested columns give no result
   fun loadTrack(position: Int, fields: List<NamedField>?): Track? {
      return try {
         var track: Track? = null
         // A null field list skips the first query and goes straight to the defaults.
         if (fields != null) {
            track = if (this.isShuffle) {
               this.queueDao.getSongAtShufflePosition(position, fields)
            } else {
               this.queueDao.getSongAtPosition(position, fields)
            }
         }

         if (track == null) {
            val defaultFields = listOf<NamedField>(
               ArtistSearchColumn.ARTIST,
               TrackColumn.NAME,
               TrackColumn.NUMBER,
               TrackColumn.DURATION,
               TrackColumn.YEAR,
               AlbumColumn.ALBUM,
               AlbumColumn.ART
            )
            track = if (this.isShuffle) {
               this.queueDao.getSongAtShufflePosition(position, defaultFields)
            } else {
               this.queueDao.getSongAtPosition(position, defaultFields)
            }
         }

         // Returns the track after loadCues, or null when neither query found one.
         track?.loadCues(null)
      } catch (e: Throwable) {
         DebugLog.logErrorWithCause("safeRun", e.message, e)
         null
      }
   }

}
