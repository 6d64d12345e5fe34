/*
 * Base class for album art searches. By default a search is available and finds nothing, and an
 * album lookup is turned into one flat array of query terms that subclasses receive through
 * search. Subclasses change behaviour by overriding search, searchAlbum or isAvailable.
 */
package albumart.search;

import app.coroutine.MediaUtils;
import app.library2.SpreadCollector;
import app.media.AlbumArt;
import app.media.Release;

import java.util.List;

import text.StringUtils;
import kotlin.collections.EmptyList;
public abstract class AlbumArtSearch {

    public boolean isAvailable() {
        return true;
    }

    public List<AlbumArt> search(String... queryParams) {
        return EmptyList.INSTANCE;
    }

    /**
     * The artist falls back to subtitle and then to an empty string, so normalizeArtistName never
     * receives null. release.name is passed on without such a check.
     */
    public List<AlbumArt> searchAlbum(Release release) {
        String artistName = release.artistName;
        if (artistName == null) {
            artistName = release.subtitle;
            if (artistName == null) {
                artistName = "";
            }
        }

        return searchAlbum(MediaUtils.normalizeArtistName(artistName), MediaUtils.normalizeAlbumName(release.name));
    }

    public List<AlbumArt> searchAlbum(String artistName, String albumName) {

        SpreadCollector collector = new SpreadCollector(2);

        // spread artist search by words
        collector.addSpread(StringUtils.split(artistName, new String[]{" "}, 6)
                        .stream().filter(item -> !item.isEmpty()).toArray(String[]::new));

        // spread album search by words
        collector.addSpread(StringUtils.split(albumName, new String[]{" "}, 6)
                        .stream().filter(item -> !item.isEmpty()).toArray(String[]::new));

        // Whatever the collector gathered from the two word arrays is passed to search as one
        // String array. Empty tokens, such as those that repeated or leading spaces can leave
        // after splitting, were already dropped above.
        List<?> items = (List<?>) collector.collection;
        return search(items.toArray(new String[items.size()]));
    }
}
