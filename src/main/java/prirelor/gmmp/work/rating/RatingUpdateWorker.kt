/*
 * Applies a star rating from the work input to a list of tracks. Each id is rated in the database
 * through TrackRatingUtil, and the returned tracks are saved together. The rating is then written
 * into each file, and the write path depends on whether the track is the one playing or the one
 * held in TrackHolder. A NameHolder event is posted for every track so listeners can refresh.
 */
package prirelor.gmmp.work.rating

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.event.CurrentTrackEvent
import app.event.GenericEvent
import app.event.NameHolder
import app.event.SeekPosition
import app.event.TrackHolder
import app.helpers.LogTagged
import app.util.TrackRatingUtil
import prirelor.gmmp.data.database.GMDatabase
import org.greenrobot.eventbus.EventBus

class RatingUpdateWorker(context: Context, params: WorkerParameters) : Worker(context, params), LogTagged {
    override fun doWork(): Result {
        val rating = inputData.getFloat("rating", 0f)
        // Ratings become half-star steps by doubling and truncating: 3.5 gives 7, and so does 3.7.
        // A missing rating reads as 0.
        val halfStars = (rating * 2).toInt() // rating in half steps
        // A missing trackIds array gives an empty list, so the worker does nothing and still
        // reports success.
        val trackIds = inputData.getLongArray("trackIds")?.toList() ?: emptyList()

        // Ids for which setTrackRating returns null are dropped and get no file write or event.
        val trackResults = trackIds.map { id ->
            TrackRatingUtil.setTrackRating(applicationContext, id, halfStars)
        }.filterNotNull()

        // Store the updated tracks
        GMDatabase.getInstance(applicationContext).getLyricsDao().updateTracks(trackResults)

        // The position is read once, before the loop, and is passed unchanged only for the playing
        // track.
        val playerPosition = SeekPosition.getPosition()

        trackResults.forEach { track ->
            val currentTrack = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.currentTrack
            if (currentTrack?.filePath == track.uri) {
                // This track is the current one
                TrackRatingUtil.writeRatingToTrack(applicationContext, track, halfStars, playerPosition)
            } else {
                val currentTrack2 = EventBus.getDefault().getStickyEvent(TrackHolder::class.java)?.track
                if (currentTrack2?.filePath == track.uri) {
                    TrackRatingUtil.writeRatingTag(applicationContext, halfStars, track.uri)
                    GenericEvent.postAction(401)
                } else {
                    // Simply update the rating tag
                    TrackRatingUtil.writeRatingTag(applicationContext, halfStars, track.uri)
                }
            }

            // Ensure any UI that cares is updated
            EventBus.getDefault().post(NameHolder(track.uri))
        }

        return Result.success()
    }
}
