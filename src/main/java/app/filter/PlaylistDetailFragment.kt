/*
 * Shows a playlist inside a toolbar screen. resetTransitionState takes the title from the
 * arguments. createContentFragment picks the body from the integer "groupBy" argument, and the
 * boolean "random" decides between the shuffle and plain track lists when no grouping case
 * matches.
 */
package app.filter

import prirelor.gmmp.R
import androidx.fragment.app.Fragment
import album2.ComposerFragment
import albumartist.ZenneTraFragment
import app.adapter.AlbumListFragment
import app.artistlist.ArtistListFragment
import app.genres.GenreListFragment
import app.screen.BaseToolbarFragment
import app.shuffle.ShuffleFragment
import app.tracklist.TrackListFragment

class PlaylistDetailFragment : BaseToolbarFragment() {
    fun isSelectable(): Boolean {
        return false
    }

    override fun resetTransitionState() {
        super.resetTransitionState()
        // A missing argument bundle or a missing display name both fall back to the generic
        // playlist string.
        toolbar.title = arguments?.getString("playlist_file_display_name") ?: getString(R.string.playlist)
    }

    /** The title is set in resetTransitionState, from the arguments. */
    override fun setupToolbar() {}

    override fun createContentFragment(): Fragment {
        val shuffle = arguments?.getBoolean("random")
        val groupBy = arguments?.getInt("groupBy")
        // Bundle.getInt returns 0 for an absent key, so a bundle without "groupBy" gives the
        // artist list. Only a null bundle, or a value such as 2, reaches the else branch.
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
