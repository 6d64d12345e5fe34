/*
 * Gathers album art from every available source at once and merges all their lists, unlike the
 * searches that stop at the first hit. The folder, embedded and cached sources, a chained
 * iTunes-then-Spotify search and Cover Art Archive each run on the RxJava io scheduler through
 * AlbumSearchMapper. SearchHelpers then joins their lists, and the calling thread blocks until
 * every search has finished.
 */
package albumart.search;

import app.albumart.CachedArtSearcher;
import app.albumart.EmbeddedArtSearcher;
import app.albumart.FolderArtSearcher;
import app.helpers.LogTagged;
import app.media.AlbumArt;
import app.media.Release;

import android.content.Context;

import prirelor.gmmp.search.art.album.coverartarchive.CoverArtArchiveAlbumArtSearch;
import prirelor.gmmp.search.art.album.itunes.ITunesAlbumArtSearch;
import prirelor.gmmp.search.art.album.spotify.SpotifyAlbumArtSearch;


import java.util.ArrayList;
import java.util.List;

import app.collections.ArrayUtils;
import kotlin.collections.EmptyList;
import io.reactivex.rxjava3.core.Flowable;

import io.reactivex.rxjava3.schedulers.Schedulers;

public final class FallbackAlbumArtSearch extends AlbumArtSearch implements LogTagged {

    public final List<AlbumArtSearch> searches;

    public FallbackAlbumArtSearch(Context context) {
        // iTunes and Spotify sit inside one ChainedAlbumArtSearch, so Spotify is queried only when
        // iTunes returns nothing. The other members run whenever they are available.
        searches = ArrayUtils.listOf(new AlbumArtSearch[]{new FolderArtSearcher(context),
                new EmbeddedArtSearcher(context),
                new CachedArtSearcher(),
                new ChainedAlbumArtSearch(
                        (List) ArrayUtils.listOf(new Object[]{new ITunesAlbumArtSearch(context),
                                new SpotifyAlbumArtSearch(context)})),
                new CoverArtArchiveAlbumArtSearch(context)
        });
    }

    @Override
    public final String getLogTag() {
        return LogTagged.DefaultImpls.getLogTag(this);
    }

    @Override
    public final List<AlbumArt> searchAlbum(Release album2) {
        List<AlbumArtSearch> availableSearches = new ArrayList<>();
        for (AlbumArtSearch search : searches) {
            if (search.isAvailable()) {
                availableSearches.add(search);
            }
        }
        // Only available searches enter the pipeline. With a single one, reduce passes its list
        // through without calling SearchHelpers.apply; with three lists A, B and C arriving in
        // that order, the result is apply(apply(A, B), C). The order of arrival from the rails
        // isn't tied to list order, so the merged order can differ between calls.
        if (!availableSearches.isEmpty()) {
            // run every available search in parallel and combine their results
            return (List<AlbumArt>) Flowable.fromIterable(availableSearches)
                    .parallel()
                    .runOn(Schedulers.io())
                    .map(new AlbumSearchMapper(album2)).sequential().reduce(new SearchHelpers()).blockingGet();
        }
        // This shared empty list is returned without starting any thread work.
        return EmptyList.INSTANCE;
    }
}
