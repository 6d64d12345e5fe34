/*
 * Tries a folder searcher and then an artist image searcher, in that order, and returns the
 * results of the first one that finds anything. Searches reporting unavailable are skipped.
 * Availability is checked for both searches before either one runs.
 */
package app.artistsearch;

import app.media.ArtistArt;
import app.media.Episode;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.search.ArtistImageSearcher;
import app.search.FolderSearcher;

import app.collections.ArrayUtils;

public final class CombinedArtistArtSearch extends ArtistArtSearch {
    public final List<ArtistArtSearch> searches;
    public CombinedArtistArtSearch(Context context) {
        FolderSearcher folderSearcher = new FolderSearcher(context, false);
        ArtistImageSearcher artistImageSearcher = new ArtistImageSearcher();
        searches = (List) ArrayUtils.asList(new ArtistArtSearch[]{folderSearcher, artistImageSearcher});
    }

    @Override
    public List<ArtistArt> searchArtist(Episode episode) {
        List<ArtistArt> results = new ArrayList<>();
        List<ArtistArtSearch> availableSearches = new ArrayList<>();
        for (ArtistArtSearch search : searches) {
            boolean isSearchAvailable = search.isAvailable();
            if (isSearchAvailable) {
                availableSearches.add(search);
            }
        }

        int length = availableSearches.size();
        for (int i = 0; i < length; ++i) {
            ArtistArtSearch search = availableSearches.get(i);
            List<ArtistArt> artists = search.searchArtist(episode);
            results.addAll(artists);
            // Because results is empty until a search adds to it, this stops right after the first
            // productive search, so list order sets the priority.
            if (results.size() > 0) {
                break;
            }
        }
        return results;
    }
}
