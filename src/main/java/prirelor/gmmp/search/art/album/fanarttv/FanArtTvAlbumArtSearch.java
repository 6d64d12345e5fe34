/*
 * Looks up album artwork for a release in two network steps: a MusicBrainz search turns the
 * release into an id, then the artwork service is queried with that id and an API key. The
 * response maps album ids to entries. Every front cover and every disc image across all entries
 * becomes an AlbumArt, covers before disc images within each entry. A missing piece anywhere along
 * the chain, or any Exception, yields an empty list rather than null.
 */
package prirelor.gmmp.search.art.album.fanarttv;

import app.media.AlbumArt;

import app.media.Release;

import app.helpers.LogTagged;

import app.helpers.NetworkHelper;

import app.util.AppUtils;

import prirelor.gmmp.search.ArtServices;

import albumart.search.AlbumArtSearch;

import android.content.Context;

import prirelor.gmmp.search.musicbrainz.MusicBrainzSearch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;

public final class FanArtTvAlbumArtSearch extends AlbumArtSearch implements LogTagged {
    private final Context context;
    private final FanArtTvAlbumArtService service;

    public FanArtTvAlbumArtSearch(Context context) {
        this.context = context;
        // The Retrofit client is built once per search object, bound to the artwork service's base
        // address.
        service = ArtServices.create(ArtServices.FANART_TV, FanArtTvAlbumArtService.class);
    }

    @Override
    public String getLogTag() {
        return LogTagged.LogTagDefaults.defaultLogTag(this);
    }

    @Override
    public boolean isAvailable() {
        // Availability depends only on network connectivity, not on whether the API key works or
        // the service answers.
        return NetworkHelper.isAvailable(context);
    }

    @Override
    public List<AlbumArt> searchAlbum(Release release) {
        List<AlbumArt> result;
        List results;

        List empty = EmptyList.INSTANCE;
        try {
            // Blocking lookup; a null id means the release could not be matched, and the search
            // ends with no results.
            String mbid = new MusicBrainzSearch(context).searchAlbumId(release);
            if (mbid != null) {
                // execute() runs the request synchronously on the caller's thread, so this must
                // run off the main thread; body() is null for a non-2xx response.
                FanArtTvAlbumArtResponse response = service.search(mbid, ArtServices.credential("fanartTvApiKey")).execute().body();
                if (response != null) {
                    Map albums = response.getAlbums();
                    if (albums != null) {
                        Collection albumCollection = albums.values();
                        if (albumCollection != null) {
                            result = new ArrayList();
                            Iterator albumIterator = albumCollection.iterator();

                            while (albumIterator.hasNext()) {
                                FanArtTvAlbumArt fanart = (FanArtTvAlbumArt) albumIterator.next();
                                results = new ArrayList();
                                // Covers of one entry are collected first, then its disc images.
                                // An entry with two covers and one disc image yields three items,
                                // the covers leading.
                                Iterator coverIterator = fanart.getAlbumcover().iterator();

                                while (coverIterator.hasNext()) {
                                    FanArtTvAlbumCover cover = (FanArtTvAlbumCover) coverIterator.next();
                                    results.add(new AlbumArt(cover.getUrl(), "fanart.tv"));
                                }

                                coverIterator = fanart.getCdart().iterator();

                                while (coverIterator.hasNext()) {
                                    FanArtTvAlbumCover art = (FanArtTvAlbumCover) coverIterator.next();
                                    results.add(new AlbumArt(art.getUrl(), "fanart.tv"));
                                }

                                // Each entry's images are appended after those of earlier entries,
                                // in map iteration order.
                                CollectionsKt.addAll(result, results);
                            }

                            return result;
                        }
                        return empty;
                    }
                    return empty;
                }
                return empty;
            }
            return empty;
        } catch (Exception ex) {
            AppUtils.logError(this, ex.getMessage(), ex);
            result = empty;
        }
        return result;
    }
}
