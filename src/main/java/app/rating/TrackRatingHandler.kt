package app.rating

import app.media.Track

/** Stores a new rating for a track (0-10, half stars doubled). */
interface TrackRatingHandler {
    fun setRating(track: Track, rating: Int)
}

/** The rating dialog's answer for one track: the chosen stars (0-5, halves allowed) stored doubled. */
class RatingChangeCallback(private val handler: TrackRatingHandler, private val track: Track) : (android.content.Context, Float) -> Unit {
    override fun invoke(context: android.content.Context, stars: Float) = handler.setRating(track, Math.round(stars * 2))
}
