/*
 * Runs every available artist-art search concurrently on the IO scheduler and concatenates all
 * their results, blocking the calling thread until each finishes. fanart.tv and Spotify are
 * wrapped in a FirstAvailableArtistArtSearch, so Spotify is consulted only when fanart.tv finds
 * nothing. The artist image, folder, Discogs and album searches each contribute independently.
 */
package app.artistsearch;

import app.media.ArtistArt;
import app.media.Episode;

import app.helpers.LogTagged;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.parallel.ParallelFlowable;

import app.collections.ListUtils;



import android.content.Context;

import prirelor.gmmp.search.art.artist.discogs.DiscogsArtistArtSearch;
import prirelor.gmmp.search.art.artist.fanarttv.FanArtTvArtistArtSearch;
import prirelor.gmmp.search.art.artist.spotify.SpotifyArtistArtSearch;

import java.util.ArrayList;
import java.util.List;

import app.collections.ArrayUtils;
import kotlin.collections.EmptyList;
import app.search.AlbumSearcher;
import app.search.ArtistImageSearcher;
import app.search.FolderSearcher;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class ParallelArtistArtSearch extends ArtistArtSearch implements LogTagged {
    public final List<ArtistArtSearch> searches;

    public ParallelArtistArtSearch(Context context, String apiKey) {
        ArtistImageSearcher imageSearcher = new ArtistImageSearcher();
        FolderSearcher folderSearcher = new FolderSearcher(context, true);
        List onlineSearches = ArrayUtils.asList(new Object[]{new FanArtTvArtistArtSearch(context, apiKey), new SpotifyArtistArtSearch(context)});
        FirstAvailableArtistArtSearch firstAvailableSearch = new FirstAvailableArtistArtSearch(onlineSearches);
        DiscogsArtistArtSearch discogsSearch = new DiscogsArtistArtSearch(context);
        AlbumSearcher albumSearcher = new AlbumSearcher(context);
        searches = ArrayUtils.asList(new ArtistArtSearch[]{imageSearcher, folderSearcher, (ArtistArtSearch) firstAvailableSearch, discogsSearch, albumSearcher});
    }

    @Override
    public String getLogTag() {
        return LogTagged.DefaultImpls.getLogTag(this);
    }

    @Override
    public List<ArtistArt> searchArtist(Episode episode) {
        List<ArtistArtSearch> availableSearches = new ArrayList<>();
        for (ArtistArtSearch search : searches) {
            boolean enabled = search.isAvailable();
            if (enabled) {
                availableSearches.add(search);
            }
        }
        // With nothing available there is nothing to run, so the Flowable pipeline is never built.
        if (availableSearches.isEmpty()) {
            return EmptyList.INSTANCE;
        }
        // run every available search in parallel and collect all results
        ParallelFlowable o = Flowable.fromIterable(availableSearches).parallel().runOn(Schedulers.io());
        ArtistSearchMapper mapper = new ArtistSearchMapper<>(episode);
        // sequential() merges the parallel rails back into one stream, so lists arrive in
        // completion order rather than in the order of searches.
        Flowable<List> c = o.map(mapper).sequential();
        // The reduce starts from an empty list and concatenates each found list onto it; for
        // example, two image results plus one Discogs result give three items. blockingGet waits
        // on the caller's thread and rethrows an error from any search.
        Object data = c.reduce((List) EmptyList.INSTANCE, (all, found) -> ListUtils.concat(all, found)).blockingGet();
        return (List)data;
    }
}
