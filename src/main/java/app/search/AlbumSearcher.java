/*
 * Gathers album artwork as art candidates for an artist. It queries cached albums whose artist ID
 * equals the episode id and keeps only albums whose albumArt is non-null. Each kept path becomes
 * an ArtistArt whose key joins the path after an "ALB|" marker and whose label is the album-art
 * source string. An artist with no albums, or none with art, gets an empty list.
 */
package app.search;

import app.artistsearch.ArtistArtSearch;

import app.media.ArtistArt;
import app.media.Episode;

import app.query.ArtistColumn;


import app.coroutine.MediaUtils;

import android.content.Context;
import android.content.res.Resources;

import prirelor.gmmp.data.database.GMDatabase;

import data.model.Album;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import collections.CollectionUtils;

import text.StringUtils;

import core.AppContext;
import prirelor.gmmp.R;

public final class AlbumSearcher extends ArtistArtSearch {
    public final Context context;

    public AlbumSearcher(Context context) {
        this.context = context;
    }

    @Override
    public final List<ArtistArt> searchArtist(Episode media) {
        GMDatabase database = GMDatabase.getInstance(this.context);
        Iterable iterableFindTrack = database.getCacheDao().findAlbums(MediaUtils.equalsCondition(ArtistColumn.ID, media.id));
        ArrayList arrayList = new ArrayList();
        for (Album album : (Iterable<Album>) iterableFindTrack) {
            String str2 = album.albumArt;
            if (str2 != null) {
                arrayList.add(str2);
            }
        }
        // Presized to the number of art paths, since each path maps to exactly one ArtistArt.
        ArrayList<ArtistArt> arrayList2 = new ArrayList<>(CollectionUtils.sizeOrDefault(arrayList));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            String str3 = StringUtils.concat("ALB|", (String) it.next());
            Resources resources = AppContext.resources;
            // Resources may not be available yet; the label then falls back to an empty string
            // rather than null.
            String string = resources != null ? resources.getString(R.string.source_albumart) : null;
            if (string == null) {
                string = "";
            }
            arrayList2.add(new ArtistArt(str3, string, null));
        }
        return arrayList2;
    }
}
