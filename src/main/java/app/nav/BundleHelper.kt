package app.nav

import android.os.Bundle

/** Puts the art selector's audio file into a screen's arguments ("track_uri", read by TrackAlbumArtSelector). */
object BundleHelper {
    const val KEY = "track_uri"

    @JvmStatic
    fun putValue(args: Bundle, value: String?) = args.putString(KEY, value)
}
