/*
 * Finds one artist image by searching for the artist name and taking only the first result's cover
 * address. A cover that is blank or ends in lowercase "gif" is rejected, so the result holds one
 * ArtistArt or none. A missing response, an empty result list or an exception all return the empty
 * list.
 */
package prirelor.gmmp.search.art.artist.discogs;

import app.media.ArtistArt;

import app.util.AppUtils;

import prirelor.gmmp.search.ArtServices;

import kotlin.text.StringsKt;

import app.helpers.NetworkHelper;
import app.helpers.LogTagged;

import app.artistsearch.ArtistArtSearch;

import android.content.Context;

import prirelor.gmmp.R;

import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.collections.EmptyList;

public final class DiscogsArtistArtSearch extends ArtistArtSearch implements LogTagged {
    private final Context context;
    private final DiscogsArtistArtService service;

    public DiscogsArtistArtSearch(Context context) {
        this.context = context;
        service = ArtServices.create(ArtServices.DISCOGS, DiscogsArtistArtService.class);
    }

    @Override
    public String getLogTag() {
        return LogTagged.LogTagDefaults.defaultLogTag(this);
    }

    @Override
    public boolean isAvailable() {
        return NetworkHelper.isAvailable(context);
    }

    @Override
    public List<ArtistArt> searchArtist(String artistName) {
        List<ArtistArt> result;
        String cover;
        DiscogsArtistArtResponse response;
        List<DiscogsArtistArt> results;
        DiscogsArtistArt artistArt;

        List empty = EmptyList.INSTANCE;
        try {
            // Blocking call with the key and secret as query parameters. The name is sent exactly
            // as given, because the service interface marks it as already encoded.
            response = service.search(artistName, ArtServices.credential("discogsKey"), ArtServices.credential("discogsSecret")).execute().body();
            result = null;
            if (response == null) {
                return empty;
            }
            results = response.getResults();
            if (results == null) {
                return empty;
            }
            // Only the first hit is used; an empty list gives null here and falls through to the
            // empty result.
            artistArt = CollectionsKt.firstOrNull(results);
            if (artistArt != null) {
                cover = artistArt.getCover();
                if (cover != null) {
                    String appUrl;

                    // The false flag keeps the suffix test case-sensitive, so "x.gif" is dropped
                    // but "x.GIF" passes.
                    if (StringsKt.isBlank(cover) || StringsKt.endsWith(cover, "gif", false)) {
                        appUrl = null;
                    } else {
                        appUrl = cover;
                    }

                    if (appUrl != null) {
                        // The label comes from a string resource, and the third constructor
                        // argument is left null.
                        result = CollectionsKt.listOf(new ArtistArt(appUrl, context.getString(R.string.album_art_download), null));
                        if (result != null) {
                            return result;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logError(this, e.getMessage(), e);
        }
        return empty;
    }
}
