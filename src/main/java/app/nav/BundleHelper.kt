package app.nav

import android.os.Bundle
import app.media.Release
import app.util5.writeRelease

/** Puts the album whose art the selector chooses into a screen's arguments (read by AlbumArtSelectorView). */
object BundleHelper {
    @JvmStatic
    fun putValue(args: Bundle, value: Release) = args.writeRelease(value)
}
