/*
 * Finds album cover images for a release in two blocking network steps. First MusicBrainzSearch
 * resolves a MusicBrainz id for the release. Then the Cover Art Archive service is called
 * synchronously with that id. Each returned image is flattened into its original plus up to three
 * thumbnail entries, each labelled with a size string. isAvailable only reports whether the
 * network is reachable, and searchAlbum turns every failure into an empty list.
 */
package prirelor.gmmp.search.art.album.coverartarchive;

import core.AppContext;

import albumart.search.AlbumArtSearch;

import app.helpers.LogTagged;
import app.helpers.NetworkHelper;

import logging.LogUtils;

import app.media.AlbumArt;
import app.media.Release;

import prirelor.gmmp.R;
import prirelor.gmmp.search.ArtServices;

import android.content.Context;
import android.content.res.Resources;

import prirelor.gmmp.search.musicbrainz.MusicBrainzSearch;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

public final class CoverArtArchiveAlbumArtSearch extends AlbumArtSearch implements LogTagged
{
    private final Context context;

    private final CoverArtArchiveAlbumArtService service;

    public CoverArtArchiveAlbumArtSearch(Context context) {
        this.context = context;
        // ArtServices builds the Retrofit implementation of the service interface for the Cover
        // Art Archive endpoint.
        this.service = ArtServices.create(ArtServices.COVER_ART_ARCHIVE, CoverArtArchiveAlbumArtService.class);
    }

    @Override
    public String getLogTag() {
        return LogTagged.LogTagDefaults.getLogTag(this);
    }

    @Override
    public boolean isAvailable() {
        return NetworkHelper.isAvailable(this.context);
    }

    @Override
    public List<AlbumArt> searchAlbum(Release albumRelease) {
        // EmptyList.INSTANCE is returned when no MusicBrainz id is found, when the response or its image list
        // is null, or when anything throws.
        EmptyList result = EmptyList.INSTANCE;

        try {
            // Runs a network lookup before the Cover Art Archive request. A null id skips that
            // request and returns the empty list.
            String mbId = new MusicBrainzSearch(this.context).searchAlbumId(albumRelease);
            if (mbId != null) {
                ArrayList map;
                // execute() blocks the calling thread, and body() is null for a non-2xx response,
                // which also leads to the empty list.
                CoverArtArchiveAlbumArtResponse searchResult = this.service.search(mbId).execute().body();
                Iterable<CoverArtArchiveAlbumArt> images;
                if (searchResult != null && (images = searchResult.getImages()) != null) {
                    map = new ArrayList();
                    for (CoverArtArchiveAlbumArt t : images) {
                        String image = t.getImage();
                        Resources resources = AppContext.resources;
                        String originalText;

                        // The label for the original image comes from app resources and becomes ""
                        // when the resources are not set.
                        if (resources != null)
                            originalText = resources.getString(R.string.cover_art_archive_original);
                        else originalText = null;

                        if (originalText == null)
                            originalText = "";

                        // Example: an image whose thumbnails include large and small but not
                        // medium yields [original, 1200x1200, 250x250], in that order.
                        ArrayList<AlbumArt> albumArtArrayList = CollectionsKt.arrayListOf(new AlbumArt[]{new AlbumArt(image, originalText)});

                        CoverArtArchiveAlbumArtThumbnails thumbnails = t.getThumbnails();
                        String large;
                        if (thumbnails != null && (large = thumbnails.getLarge()) != null)
                            albumArtArrayList.add(new AlbumArt(large, "1200x1200"));

                        CoverArtArchiveAlbumArtThumbnails thumbnails1 = t.getThumbnails();
                        String medium;
                        if (thumbnails1 != null && (medium = thumbnails1.getMedium()) != null)
                            albumArtArrayList.add(new AlbumArt(medium, "500x500"));

                        CoverArtArchiveAlbumArtThumbnails thumbnails2 = t.getThumbnails();
                        String small;
                        if (thumbnails2 != null && (small = thumbnails2.getSmall()) != null)
                            albumArtArrayList.add(new AlbumArt(small, "250x250"));

                        // addAll merges this image's entries into map, keeping the per-image order.
                        CollectionsKt.addAll(map, albumArtArrayList);
                    }
                } else {
                    map = null;
                }

                // A response with an empty image list returns an empty ArrayList here rather than
                // EmptyList.INSTANCE.
                if (map != null)
                    return map;
            }

            return result;
        } catch (Exception exception) {
            // Only Exception is caught, so Errors still propagate. Everything else is logged with
            // its message and turned into an empty result.
            LogUtils.logError(this, exception.getMessage(), exception);
            return result;
        }
    }
}
