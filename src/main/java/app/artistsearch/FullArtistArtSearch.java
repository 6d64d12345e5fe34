/*
 * Builds an ordered chain of artist-art searches and returns the first non-empty result. With
 * isDebug set, the chain is folder, artist image, fanart.tv, Spotify, Discogs, then album search.
 * Otherwise only folder, artist image and album search are used. searchArtist checks availability
 * of all searches first, then calls them in priority order and stops at the first that yields
 * items.
 */
package app.artistsearch;

import app.media.ArtistArt;
import app.media.Episode;

import android.content.Context;

import prirelor.gmmp.search.art.artist.discogs.DiscogsArtistArtSearch;
import prirelor.gmmp.search.art.artist.fanarttv.FanArtTvArtistArtSearch;
import prirelor.gmmp.search.art.artist.spotify.SpotifyArtistArtSearch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.search.AlbumSearcher;
import app.search.ArtistImageSearcher;
import app.search.FolderSearcher;

import app.collections.ArrayUtils;

import settings.AppPreferences;

public final class FullArtistArtSearch extends ArtistArtSearch {

    public final List<ArtistArtSearch> searches;

    public FullArtistArtSearch(Context context, boolean isDebug) {
        super();

        if (isDebug) {
            FolderSearcher folderSearcher = new FolderSearcher(context, false);
            ArtistImageSearcher artistImageSearcher = new ArtistImageSearcher();
            AppPreferences appPreferences = AppPreferences.INSTANCE;
            // The fanart.tv key defaults to an empty string, and the null check that follows also
            // turns a null return into an empty string, so the search constructor never gets null.
            String artistArtFanArtKey = appPreferences.getString("artistArtSelector_fanartTvPersonalKey", "");
            FanArtTvArtistArtSearch fanArtTvArtistArtSearch = new FanArtTvArtistArtSearch(context, artistArtFanArtKey != null ? artistArtFanArtKey : "");
            SpotifyArtistArtSearch spotifyArtistArtSearch = new SpotifyArtistArtSearch(context);
            DiscogsArtistArtSearch discogsArtistArtSearch = new DiscogsArtistArtSearch(context);
            AlbumSearcher albumSearcher = new AlbumSearcher(context);
            searches = ArrayUtils.asList(new ArtistArtSearch[]{folderSearcher, artistImageSearcher, fanArtTvArtistArtSearch, spotifyArtistArtSearch, discogsArtistArtSearch, albumSearcher});
        } else {
            FolderSearcher folderSearcher = new FolderSearcher(context, false);
            ArtistImageSearcher artistImageSearcher = new ArtistImageSearcher();
            AlbumSearcher albumSearcher = new AlbumSearcher(context);
            searches = ArrayUtils.asList(new ArtistArtSearch[]{folderSearcher, artistImageSearcher, albumSearcher});
        }
    }

    @Override
    public List<ArtistArt> searchArtist(Episode episode) {
        List<ArtistArt> results = new ArrayList<>();
        List<ArtistArtSearch> availableSearches = new ArrayList<>();
        for (ArtistArtSearch search : searches) {
            boolean searchAvailable = search.isAvailable();
            if (searchAvailable) {
                availableSearches.add(search);
            }
        }
        Iterator it = availableSearches.iterator();

        while (it.hasNext()) {
            ArtistArtSearch search = (ArtistArtSearch) it.next();
            List data = search.searchArtist(episode);
            results.addAll(data);
            // Only this search's items have been added so far, so a non-empty list means it
            // succeeded; returning here skips the lower-priority sources entirely.
            if (!results.isEmpty()) {
                return results;
            }
        }
        // Reached when nothing was available or no search found anything; the caller gets an empty
        // but mutable list.
        return results;
    }


}
