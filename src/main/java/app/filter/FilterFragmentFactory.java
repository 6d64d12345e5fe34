/*
 * Picks the fragment a container shows from the filter stored in its arguments under
 * "filter_type". It reads that filter's root playlist and switches on its group-by value, and uses
 * its order to choose between two track lists.
 */
package app.filter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.contracts.BaseContainerFragment;
import app.util5.AppUtils;
import app.albums2.MergeableNode;
import app.smartplaylist.SmartPlaylist;
import app.tracklist.TrackListFragment;
import app.genres.GenreListFragment;
import app.adapter.AlbumListFragment;
import albumartist.ZenneTraFragment;
import album2.ComposerFragment;
import app.artistlist.ArtistListFragment;

public final class FilterFragmentFactory extends BaseContainerFragment {
    @Override
    public final Fragment createContainerFragment() {
        Object obj;
        Bundle arguments = getArguments();
        if (arguments != null) {
            obj = AppUtils.readFilter(arguments, "filter_type");
        } else {
            obj = null;
        }
        SmartPlaylist filter = ((MergeableNode) obj).getRoot();
        int i = filter.getGroupBy();
        // Group-by values map as 0 artists, 1 ZenneTraFragment, 3 albums, 4 genres and 5
        // composers.
        if (i == 0) {
            return new ArtistListFragment();
        }
        if (i == 1) {
            return new ZenneTraFragment();
        }
        if (i == 3) {
            return new AlbumListFragment();
        }
        if (i == 4) {
            return new GenreListFragment();
        }
        // Every other value, 2 included, lands here, so for example group-by 2 with order 0 gives
        // the app.tracklist list and with order 1 the app.gallery2 one.
        if (i != 5) {
            if (filter.getOrder() == 0) {
                return new TrackListFragment();
            }
            return new app.gallery2.TrackListFragment();
        }
        return new ComposerFragment();
    }
}
