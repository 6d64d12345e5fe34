/*
 * Derives a key for each file from a path-keyed map of Track2 values, chosen by mode. Mode 0 gives
 * the lowercased artist, or an empty string when there is none. Mode 1 gives the rating, and any
 * other mode gives the lowercased track name. Mode 1 and the name mode fall back to the tag cache
 * when the path has no track, and the name mode also falls back when the track's name is null.
 */
package app.helpers;

import app.files.FileEntry;
import app.files.LocalFile;
import app.media.Track2;
import app.tags.AudioTagCache;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import kotlin.jvm.functions.Function1;

public final class TitleMapper implements Function1 {
    public final int mode;
    public final LinkedHashMap titles;

    public TitleMapper(LinkedHashMap linkedHashMap, int mode) {
        this.mode = mode;
        this.titles = linkedHashMap;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.mode;
        Map map = this.titles;
        if (i == 0) {
            Track2 track = (Track2) map.get(((LocalFile) obj).getPath());
            String artist = track != null ? track.artist : null;
            if (artist == null) {
                return "";
            }
            String lowerCase = artist.toLowerCase(Locale.getDefault());

            return lowerCase;
        }
        if (i != 1) {
            Track2 titleTrack = (Track2) map.get(((FileEntry) obj).getPath());
            String trackName = titleTrack != null ? titleTrack.name : null;
            if (trackName == null) {
                trackName = AudioTagCache.getTag(((FileEntry) obj).getPath()).getTrackName();
            }
            // The tag cache's name must not be null here, or toLowerCase throws.
            return trackName.toLowerCase(Locale.getDefault());
        }
        Track2 ratingTrack = (Track2) map.get(((FileEntry) obj).getPath());
        // The rating is boxed from the track's int field, so only a missing track reaches the tag
        // cache.
        Integer rating = ratingTrack != null ? Integer.valueOf(ratingTrack.rating) : null;
        if (rating == null) {
            rating = Integer.valueOf(AudioTagCache.getTag(((FileEntry) obj).getPath()).getRating());
        }
        return rating;
    }
}
