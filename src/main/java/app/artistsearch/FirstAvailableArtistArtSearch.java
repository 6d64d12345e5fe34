/*
 * Runs a caller-supplied list of searches in order and returns the results of the first available
 * one that finds something, or an empty list if none does. The list reference is stored as given,
 * so later changes to it affect what gets searched. Availability is checked for every search
 * before any of them runs.
 */
package app.artistsearch;

import app.media.ArtistArt;
import app.media.Episode;

import app.helpers.LogTagged;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;
public final class FirstAvailableArtistArtSearch extends ArtistArtSearch implements LogTagged {
    public final List<ArtistArtSearch> searches;

    public FirstAvailableArtistArtSearch(List<? extends ArtistArtSearch> searches) {
        this.searches = (List<ArtistArtSearch>) searches;
    }

    @Override
    public List<ArtistArt> searchArtist(Episode episode) {
        List<ArtistArtSearch> availableSearches = new ArrayList<>();
        for (ArtistArtSearch search : searches) {
            boolean available = search.isAvailable();
            if (available) {
                availableSearches.add(search);
            }
        }
        if (!availableSearches.isEmpty()) {
            int length = availableSearches.size();
            for (int i = 0; i < length; ++i) {
                ArtistArtSearch search = availableSearches.get(i);
                List<ArtistArt> results = search.searchArtist(episode);
                if (!results.isEmpty()) {
                    return results;
                }
            }
        }
        return EmptyList.INSTANCE;
    }

    @Override
    public String getLogTag() {
        return LogTagged.DefaultImpls.getLogTag(this);
    }

}
