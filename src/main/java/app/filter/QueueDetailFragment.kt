/*
 * Builds the same argument-driven playlist view as the toolbar variant, but inside a mini-player
 * screen. The title comes from the arguments, and the grouping argument picks the base fragment
 * that createMiniPlayerFragment returns.
 */
package app.filter

import prirelor.gmmp.R
import album2.ComposerFragment
import albumartist.ZenneTraFragment
import app.adapter.AlbumListFragment
import app.artistlist.ArtistListFragment
import app.genres.GenreListFragment
import app.miniplayer.BaseMiniPlayerFragment
import app.shuffle.ShuffleFragment
import app.tracklist.TrackListFragment
import app.ui.base.BaseFragment

class QueueDetailFragment : BaseMiniPlayerFragment() {
    fun isSelectable(): Boolean {
        return false
    }

    override fun resetTransitionState() {
        super.resetTransitionState()
        toolbar.title = arguments?.getString("playlist_file_display_name") ?: getString(R.string.playlist)
    }

    override fun createMiniPlayerFragment(): BaseFragment<*> {
        val shuffle = arguments?.getBoolean("random")
        val groupBy = arguments?.getInt("groupBy")
        // Example: groupBy 4 gives genres. A bundle lacking the key reads as 0 and gives artists.
        // A null bundle goes to the else branch, where "random" true yields shuffle.
        return when (groupBy) {
            5 -> ComposerFragment()
            3 -> AlbumListFragment()
            1 -> ZenneTraFragment()
            0 -> ArtistListFragment()
            4 -> GenreListFragment()
            else -> if (shuffle == true) ShuffleFragment() else TrackListFragment()
        }
    }
}
