package app.player2

import android.content.Context
import android.os.Bundle
import app.artist.ArtistLibraryFragment

/** The artist details presenter of the tablet layout, which shows the artist in a single tab. */
class PlayerFragment(context: Context, args: Bundle) : ArtistLibraryFragment(context, args) {
    override val isSingleTab: Boolean
        get() = true
}
