/*
 * Maps a file entry to a sort key: mode 0 the track name, mode 1 the album, any other mode the
 * rating. Modes 0 and the default consult AudioTagCache when the path has no entry in the shared
 * track map. Mode 1 does not, and returns "" instead.
 */
package app.helpers;

import app.cache.TrackMap;
import app.functions.Callback;
import app.files.FileEntry;
import app.files.LocalFile;
import app.media.Track2;
import app.text.Strings;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import app.util6.Pair2;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RatingTitleColumn implements Callback {
    public final LinkedHashMap tracksById;
    public final int mode;

    public RatingTitleColumn(LinkedHashMap map, int i) {
        this.mode = i;
        this.tracksById = map;
    }

    @Override
    public final Object invoke(Object obj) {
        int rating;
        Map map = tracksById;
        switch (this.mode) {
            case 0:
                LocalFile fileEntry = (FileEntry) obj;
                Track2 track = (Track2) map.get(fileEntry.getPath());
                String str = track != null ? track.name : null;
                // Mode 0 also falls back when the track exists but its name is null, not only when
                // the path is unmapped.
                if (str != null) {
                    return Strings.lowercase("getDefault(...)", str, "toLowerCase(...)");
                }
                TrackMap<String, Pair2<AudioTag, Long>> trackMap = AudioTagCache.CACHE;
                return Strings.lowercase("getDefault(...)", AudioTagCache.getTag(fileEntry.getPath()).getTrackName(), "toLowerCase(...)");
            case 1:
                Track2 track2 = (Track2) map.get(((LocalFile) obj).getPath());
                String str2 = track2 != null ? track2.album : null;
                return str2 == null ? "" : Strings.lowercase("getDefault(...)", str2, "toLowerCase(...)");
            default:
                LocalFile fileEntry2 = (FileEntry) obj;
                Track2 track3 = (Track2) map.get(fileEntry2.getPath());
                // Unlike the name branch, a found track's rating is used as is, even when zero;
                // only an unmapped path reaches the cache.
                if (track3 != null) {
                    rating = track3.rating;
                } else {
                    TrackMap<String, Pair2<AudioTag, Long>> trackMap2 = AudioTagCache.CACHE;
                    rating = AudioTagCache.getTag(fileEntry2.getPath()).getRating();
                }
                return Integer.valueOf(rating);
        }
    }
}
