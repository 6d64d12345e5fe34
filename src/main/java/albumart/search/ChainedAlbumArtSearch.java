/*
 * Tries its searches in list order and returns the first non-empty result list unchanged, or a
 * shared empty list when none of them finds art. It doesn't override isAvailable, so as a member
 * of another search it always counts as available.
 */
package albumart.search;

import app.helpers.LogTagged;
import app.media.AlbumArt;
import app.media.Release;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;
public final class ChainedAlbumArtSearch extends AlbumArtSearch implements LogTagged {

    public final List<AlbumArtSearch> searches;

    public ChainedAlbumArtSearch(List<? extends AlbumArtSearch> searches) {
        // Keeps the caller's list itself, not a copy, so later changes to that list change which
        // searches run.
        this.searches = (List<AlbumArtSearch>) searches;
    }

    @Override
    public final String getLogTag() {
        return LogTagged.DefaultImpls.getLogTag(this);
    }

    @Override
    public final List<AlbumArt> searchAlbum(Release release) {
        List<AlbumArtSearch> availableSearches = new ArrayList<>();
        for (AlbumArtSearch search : searches) {
            if (search.isAvailable()) {
                availableSearches.add(search);
            }
        }

        if (!availableSearches.isEmpty()) {
            for (AlbumArtSearch search : availableSearches) {
                List<AlbumArt> subResults = search.searchAlbum(release);

                if (!subResults.isEmpty()) {
                    return subResults;
                }
            }
        }
        return EmptyList.INSTANCE;
    }
}
