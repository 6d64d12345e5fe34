/*
 * Finds artist art for an episode by normalizing its name, splitting it on spaces with a limit of
 * six pieces, and passing the non-empty words to search. The base search returns an empty list and
 * isAvailable returns true, so subclasses supply the actual lookup.
 */
package app.artistsearch;

import app.media.Episode;

import app.coroutine.MediaUtils;

import text.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.media.ArtistArt;

import kotlin.collections.EmptyList;
public abstract class ArtistArtSearch {

    public boolean isAvailable() {
        return true;
    }

    public List<ArtistArt> searchArtist(String artistName) {
        Iterable chunks = StringUtils.split(artistName, new String[]{" "}, 6);
        ArrayList list = new ArrayList();
        Iterator<String> it = chunks.iterator();
        while (it.hasNext()) {
            String chunk = it.next();
            // Empty chunks are dropped so that search only receives real words.
            if (chunk.length() != 0) {
                list.add(chunk);
            }
        }
        String[] names = (String[]) list.toArray(new String[0]);
        return search(Arrays.copyOf(names, names.length));
    }

    public List<ArtistArt> search(String... artistNames) {
        return EmptyList.INSTANCE;
    }

    public List<ArtistArt> searchArtist(Episode episode) {
        String artistName = MediaUtils.normalizeArtistName(episode.name);
        return searchArtist(artistName);
    }


}
