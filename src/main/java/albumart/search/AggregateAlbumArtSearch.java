/*
 * Finds album art by asking a fixed list of searches in order and returning the first non-empty
 * batch. The constructor picks the list once: embedded, folder and cached sources, followed by
 * iTunes, Spotify and Cover Art Archive when online lookup is enabled. searchAlbum checks the
 * availability of every search before it queries any of them.
 */
package albumart.search;

import android.content.Context;

import app.albumart.CachedArtSearcher;
import app.albumart.EmbeddedArtSearcher;
import app.albumart.FolderArtSearcher;
import app.media.AlbumArt;
import app.media.Release;

import prirelor.gmmp.search.art.album.coverartarchive.CoverArtArchiveAlbumArtSearch;
import prirelor.gmmp.search.art.album.itunes.ITunesAlbumArtSearch;
import prirelor.gmmp.search.art.album.spotify.SpotifyAlbumArtSearch;

import java.util.ArrayList;
import java.util.List;

import app.collections.ArrayUtils;

public final class AggregateAlbumArtSearch extends AlbumArtSearch {

    public final List<AlbumArtSearch> searches;

    /**
     * useOnline sets the membership only at construction, so a later change of that setting needs
     * a new instance. The three local sources come first in both lists, so an online service is
     * reached only after every available local source has returned nothing.
     */
    public AggregateAlbumArtSearch(Context context, boolean useOnline) {
        searches = useOnline ?
                ArrayUtils.listOf(new AlbumArtSearch[]{
                        new EmbeddedArtSearcher(context),
                        new FolderArtSearcher(context),
                        new CachedArtSearcher(),
                        new ITunesAlbumArtSearch(context),
                        new SpotifyAlbumArtSearch(context),
                        new CoverArtArchiveAlbumArtSearch(context)
                })
                : ArrayUtils.listOf(new AlbumArtSearch[]{
                        new EmbeddedArtSearcher(context),
                        new FolderArtSearcher(context),
                        new CachedArtSearcher()
                });
    }

    @Override
    public final List<AlbumArt> searchAlbum(Release release) {
        ArrayList<AlbumArt> results = new ArrayList<>();
        ArrayList<AlbumArtSearch> availableSearches = new ArrayList<>();
        for (AlbumArtSearch search : searches) {
            if (search.isAvailable()) {
                availableSearches.add(search);
            }
        }
        for (AlbumArtSearch search : availableSearches) {
            List<AlbumArt> subResults = search.searchAlbum(release);
            results.addAll(subResults);
            // results is still empty before each addAll, so the break leaves exactly one search's
            // list. For example, if the folder search returns two images, the loop ends there and
            // no online search is called.
            if (results.size() > 0) {
                break;
            }
        }

        // When no search finds anything, this is a new empty ArrayList rather than a shared empty
        // list.
        return results;
    }
}
